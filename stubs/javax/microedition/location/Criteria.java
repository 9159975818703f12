package javax.microedition.location;

/**
 * Stand-in for JSR-179 javax.microedition.location.Criteria, which MicroEmulator 2.0.4 lacks.
 * Only records the request: the file GPS (see LocationProvider) is the one provider and meets any criteria.
 */
public class Criteria {

    private int horizontalAccuracy;
    private boolean altitudeRequired;

    public void setHorizontalAccuracy(int accuracy) {
        horizontalAccuracy = accuracy;
    }

    public void setAltitudeRequired(boolean required) {
        altitudeRequired = required;
    }
}
