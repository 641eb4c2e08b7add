/*
 * Groups a Bitmap with two double coordinates jd and wd, a float jl and three strings for one
 * entry; it only stores and returns values. Unlike the activity entities it does not implement
 * Serializable, and its toString leaves the bitmap out.
 */
package com.melravex.bicycle.entity.activity;

import android.graphics.Bitmap;

public class PositionEntity {
   /**
    * Holds the Bitmap reference passed in; this class never copies or recycles it.
    */
   private Bitmap bitmap;
   private double jd;
   private double wd;
   /**
    * jl is a float, so it keeps about seven significant digits, fewer than the doubles jd and wd.
    */
   private float jl;
   private String tx;
   private String nc;
   private String zh;
   
   public Bitmap getBitmap() {
      return bitmap;
   }
   public void setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
   }
   public double getJd() {
      return jd;
   }
   public void setJd(double jd) {
      this.jd = jd;
   }
   public double getWd() {
      return wd;
   }
   public void setWd(double wd) {
      this.wd = wd;
   }
   public float getJl() {
      return jl;
   }
   public void setJl(float jl) {
      this.jl = jl;
   }
   public String getTx() {
      return tx;
   }
   public void setTx(String tx) {
      this.tx = tx;
   }
   public String getNc() {
      return nc;
   }
   public void setNc(String nc) {
      this.nc = nc;
   }
   public String getZh() {
      return zh;
   }
   public void setZh(String zh) {
      this.zh = zh;
   }
   @Override
   public String toString() {
      // Floats and doubles print in Java's default form, for example jl=0.0 when unset, and null
      // strings print as null.
      return "PositionEntity [jd=" + jd + ", wd=" + wd + ", jl=" + jl + ", tx=" + tx + ", nc=" + nc + ", zh=" + zh + "]";
   }
   
}
