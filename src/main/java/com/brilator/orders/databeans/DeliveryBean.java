/*
 * Holds the details a delivery order carries: order number and name, pickup and drop-off
 * instructions, the grocery and in-person flags, two cab type ids and a card id. Strings start
 * empty and both flags start false, and every setter stores its argument unchanged.
 */
package com.brilator.orders.databeans;

public class DeliveryBean {
    private String orderNumber = "";
    private String nameOnOrder = "";
    private boolean isGroceryDelivery = false;
    private String pickupInstructions = "";
    private boolean isInPersonDelivery = false;
    private String dropOffInstructions = "";
    /**
     * foodCabTypeId and groceryCabTypeId have getters but no setters, so through this class's
     * methods they keep their empty-string starting value. Only code that writes the fields
     * directly, such as a reflection-based mapper, can change them.
     */
    private String foodCabTypeId = "";
    private String groceryCabTypeId = "";
    private String creditCardId="";




    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getNameOnOrder() {
        return nameOnOrder;
    }

    public void setNameOnOrder(String nameOnOrder) {
        this.nameOnOrder = nameOnOrder;
    }

    /**
     * The flag accessors isGroceryDelivery/setGroceryDelivery and
     * isInPersonDelivery/setInPersonDelivery form the bean properties groceryDelivery and
     * inPersonDelivery.
     */
    public boolean isGroceryDelivery() {
        return isGroceryDelivery;
    }

    public void setGroceryDelivery(boolean groceryDelivery) {
        this.isGroceryDelivery = groceryDelivery;
    }

    public String getPickupInstructions() {
        return pickupInstructions;
    }

    public void setPickupInstructions(String pickupInstructions) {
        this.pickupInstructions = pickupInstructions;
    }

    public boolean isInPersonDelivery() {
        return isInPersonDelivery;
    }

    public void setInPersonDelivery(boolean inPersonDelivery) {
        this.isInPersonDelivery = inPersonDelivery;
    }

    public String getDropOffInstructions() {
        return dropOffInstructions;
    }

    public void setDropOffInstructions(String dropOffInstructions) {
        this.dropOffInstructions = dropOffInstructions;
    }

    public String getFoodCabTypeId() {
        return foodCabTypeId;
    }

    public String getGroceryCabTypeId() {
        return groceryCabTypeId;
    }


    public String getCreditCardId() {
        return creditCardId;
    }

    public void setCreditCardId(String creditCardId) {
        this.creditCardId = creditCardId;
    }



}
