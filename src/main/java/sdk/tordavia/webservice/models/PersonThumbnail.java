/*
 * Short person summary with its role held as a private code exposed through enum getters and
 * setters. toString picks the best available name for display.
 */
package sdk.tordavia.webservice.models;

import sdk.tordavia.webservice.util.Enumerations;

public class PersonThumbnail {
    public Integer Id;
    public String DisplayName;
    public String FirstName;
    public String LastName;
    public String Title;
    private Integer RoleId;
    public String RoleName;
    public String ThumbnailUrl;

    public Enumerations.PersonRole getRoleId() {
        return Enumerations.PersonRole.getEnum(RoleId);
    }

    public void setRoleId(Enumerations.PersonRole value) {
        this.RoleId = value.getValue();
    }

    @Override
    public String toString() {

        // Both names must be non-empty to be used; for example, FirstName "A" with LastName ""
        // falls through to DisplayName, and when that is also missing the result is "", never
        // null.
        if (FirstName != null && LastName != null && !FirstName.isEmpty() && !LastName.isEmpty()) {
            return FirstName + " " + LastName;
        } else if (DisplayName != null && !DisplayName.isEmpty()){
            return  DisplayName;
        } else {
            return "";
        }
    }
}
