/*
 * Holds one consignment line as strings; Booking.populateFromJson stores quantity as text and the
 * fragile and detachable flags as the words Yes or No.
 */
package com.solritec.homeshiftingsVendor.object;

import java.io.Serializable;

public class ConsignmentItem implements Serializable {
    /**
     * Package-private, so classes in this package can bypass the setters.
     */
    String itemDetails, quantity, detachable, fragile;

    public String getItemDetails() {
        return itemDetails;
    }

    public void setItemDetails(String itemDetails) {
        this.itemDetails = itemDetails;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDetachable() {
        return detachable;
    }

    public void setDetachable(String detachable) {
        this.detachable = detachable;
    }

    public String getFragile() {
        return fragile;
    }

    public void setFragile(String fragile) {
        this.fragile = fragile;
    }
}
