/*
 * Serializable bicycle details: brand, model, frame text and a double price.
 */
package com.melravex.bicycle.entity.insurance;

import java.io.Serializable;

public class BicycleInfo implements Serializable {

    public String bicycleBrand;
    public String bicycleModel;
    public String bicycleFrame;
    public double bicyclePrice;


}
