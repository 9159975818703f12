/*
 * Mutable notification record holding its identity, type and time, plus param fields for the user,
 * footprint, photo, map item, breadcrumb and group it refers to.
 */
package SelmeVel.dto;

public class Notification {

    public long notificationId = 0;
    public long userid = 0;
    public String type = "";
    public int happenedOn = 0;
    public long paramUserId = 0;
    public long paramUserImageId = 0;
    public String paramUserGender = "";
    public String paramUserName = "";
    public String paramString = "";
    public String paramFlags = "";
    /**
     * Fields from here on have no initializer, so their strings start null and their ids start at
     * 0, unlike the empty-string defaults above.
     */
    public long paramFootprintId;
    public String paramFootprintName;
    /**
     * Photo details
     */
    public String paramPhotoDescription;
    public long paramPhotoId;
    /**
     * tag details
     */
    public String paramMapItemName;
    public long paramMapItemId;
    public String paramPosition;
    /**
     * breadcrumb details
     */
    public String paramBreadcrumbName;
    public long paramBreadcrumbId;
    /**
     * group details
     */
    public long paramGroupId;
    public String paramGroupName;
}
