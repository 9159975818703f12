package unnamed;

import com.nutiteq.components.KmlPlace;
import com.nutiteq.kml.KmlService;

/**
 * KML listener interface.
 */
public interface KmlListener {

  /**
   * Receives places from a KML service.
   *
   * @param kmlService
   *     service the places come from
   * @param kmlPlaceArray
   *     array of KML places
   */
  void onPlacesParsed(KmlService kmlService, KmlPlace[] kmlPlaceArray);
}
