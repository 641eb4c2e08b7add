/*
 * A serializable holder that pairs a String wz with a list of String entries tp and an int tpgs.
 * ActDetailEntity and ActivityEntity each keep one in their hdjs field.
 */
package com.melravex.bicycle.entity.activity;

import java.io.Serializable;
import java.util.ArrayList;

public class ActIntEntity implements Serializable{
   private static final long serialVersionUID = 1L;
   private String wz;
   /**
    * The list reference is stored as given, so a caller's later changes to it are seen here.
    */
   private ArrayList<String> tp;
   private int tpgs;
   public ActIntEntity() {
      super();
   }
   /**
    * Stores all three values as given; tpgs is kept separately and is not computed from tp's size.
    */
   public ActIntEntity(String wz, ArrayList<String> tp, int tpgs) {
      super();
      this.wz = wz;
      this.tp = tp;
      this.tpgs = tpgs;
   }
   public String getWz() {
      return wz;
   }
   public void setWz(String wz) {
      this.wz = wz;
   }
   public ArrayList<String> getTp() {
      return tp;
   }
   public void setTp(ArrayList<String> tp) {
      this.tp = tp;
   }
   public int getTpgs() {
      return tpgs;
   }
   public void setTpgs(int tpgs) {
      this.tpgs = tpgs;
   }
   @Override
   public String toString() {
      // tp prints in ArrayList form, for example tp=[] when empty or tp=null when unset.
      return "ActIntEntity [wz=" + wz + ", tp=" + tp + ", tpgs=" + tpgs + "]";
   }
   
}
