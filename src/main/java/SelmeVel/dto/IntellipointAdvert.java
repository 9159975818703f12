/*
 * Advert intellipoint with stored priority 1 instead of 2, prefixed AD in its text.
 */
package SelmeVel.dto;

public class IntellipointAdvert extends Intellipoint {
    public IntellipointAdvert(String packageFolder) {
        super(packageFolder);
        this.setPriority(1);
    }

    public String toString() {
        return "AD " + super.toString();
    }
}
