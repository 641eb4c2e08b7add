/*
 * Carries the fields of an activity as a serializable bean: each private field has a plain getter
 * and setter, and hdjs nests an ActIntEntity with its own text, list and count. Some text fields
 * start with preset non-null values and read as that text until a setter replaces it; the rest
 * start as null, 0 or 0.0. Its toString covers every field except cjcs and cs.
 */
package com.melravex.bicycle.entity.activity;

import java.io.Serializable;

public class ActivityEntity implements Serializable {
   /**
    * Fixed at 1, so the serialized form is matched by this id rather than by one computed from the
    * class shape.
    */
   private static final long serialVersionUID = 1L;
   private String cjcs;
   private int type;
   private String data;
   /**
    * mw is a long, unlike the int id, so it can hold values above 2147483647; when unset it reads
    * 0.
    */
   private long mw;
   private String zh;
   private int id;
   private String bt;
   private String bq;
   private String kssj;
   private String jssj;
   private String jhdd;
   private double jhjd;
   private double jhwd;
   private String xljs;
   /**
    * Starts as an empty string rather than null, so callers can use it without a null check until
    * setXljt(null) is called.
    */
   private String xljt = "";
   private String lxr;
   private String lxdh;
   /**
    * hdfy, clyq, bbzb and nlyq start with fixed text, so an entity that never receives these
    * values still prints and serializes that text; passing null to their setters clears it.
    */
   private String hdfy = "无";
   private String clyq = "不限";
   private String bbzb = "不限";
   private String nlyq = "不限";
   /**
    * An int with no bounds check; a value that is never set reads 0.
    */
   private int xzrs;
   /**
    * Stays null until setHdjs is called, and toString then prints hdjs=null.
    */
   private ActIntEntity hdjs;//图片，文字、信息；

   private String cjrdz;//创建人位置
   private double cjrjd;//创建人位置
   private double cjrwd;//创建人位置
   
   private String cs;//城市
   
   public String getCjcs() {
      return cjcs;
   }

   public void setCjcs(String cjcs) {
      this.cjcs = cjcs;
   }

   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public String getData() {
      return data;
   }

   public void setData(String data) {
      this.data = data;
   }

   public int getId() {
      return id;
   }

   public void setId(int id) {
      this.id = id;
   }

   public long getMw() {
      return mw;
   }

   public void setMw(long mw) {
      this.mw = mw;
   }

   public String getZh() {
      return zh;
   }

   public void setZh(String zh) {
      this.zh = zh;
   }

   public String getBt() {
      return bt;
   }

   public void setBt(String bt) {
      this.bt = bt;
   }

   public String getBq() {
      return bq;
   }

   public void setBq(String bq) {
      this.bq = bq;
   }

   public String getKssj() {
      return kssj;
   }

   public void setKssj(String kssj) {
      this.kssj = kssj;
   }

   public String getJssj() {
      return jssj;
   }

   public void setJssj(String jssj) {
      this.jssj = jssj;
   }

   public double getJhjd() {
      return jhjd;
   }

   public void setJhjd(double jhjd) {
      this.jhjd = jhjd;
   }

   public double getJhwd() {
      return jhwd;
   }

   public void setJhwd(double jhwd) {
      this.jhwd = jhwd;
   }

   public String getXljs() {
      return xljs;
   }

   public void setXljs(String xljs) {
      this.xljs = xljs;
   }

   public String getXljt() {
      return xljt;
   }

   public void setXljt(String xljt) {
      this.xljt = xljt;
   }

   public String getLxr() {
      return lxr;
   }

   public void setLxr(String lxr) {
      this.lxr = lxr;
   }

   public String getLxdh() {
      return lxdh;
   }

   public void setLxdh(String lxdh) {
      this.lxdh = lxdh;
   }

   public String getClyq() {
      return clyq;
   }

   public void setClyq(String clyq) {
      this.clyq = clyq;
   }

   public String getBbzb() {
      return bbzb;
   }

   public void setBbzb(String bbzb) {
      this.bbzb = bbzb;
   }

   public int getXzrs() {
      return xzrs;
   }

   public void setXzrs(int xzrs) {
      this.xzrs = xzrs;
   }

   public ActIntEntity getHdjs() {
      return hdjs;
   }

   /**
    * Stores the reference, so an ActIntEntity passed here may be shared with another entity, and
    * changes made through either one are seen by both.
    */
   public void setHdjs(ActIntEntity hdjs) {
      this.hdjs = hdjs;
   }

   public String getJhdd() {
      return jhdd;
   }

   public void setJhdd(String jhdd) {
      this.jhdd = jhdd;
   }

   public String getHdfy() {
      return hdfy;
   }

   public void setHdfy(String hdfy) {
      this.hdfy = hdfy;
   }

   public String getNlyq() {
      return nlyq;
   }

   public void setNlyq(String nlyq) {
      this.nlyq = nlyq;
   }

   public String getCjrdz() {
      return cjrdz;
   }

   public void setCjrdz(String cjrdz) {
      this.cjrdz = cjrdz;
   }

   public double getCjrjd() {
      return cjrjd;
   }

   public void setCjrjd(double cjrjd) {
      this.cjrjd = cjrjd;
   }

   public double getCjrwd() {
      return cjrwd;
   }

   public void setCjrwd(double cjrwd) {
      this.cjrwd = cjrwd;
   }

   public String getCs() {
      return cs;
   }

   public void setCs(String cs) {
      this.cs = cs;
   }

   @Override
   public String toString() {
      // Fields print in declaration order from type onward, with doubles in Java's default form
      // (for example jhjd=0.0 when unset) and hdjs through ActIntEntity.toString.
      return "ActivityEntity [type=" + type + ", data=" + data + ", mw=" + mw + ", zh=" + zh + ", id=" + id + ", bt=" + bt + ", bq=" + bq
            + ", kssj=" + kssj + ", jssj=" + jssj + ", jhdd=" + jhdd + ", jhjd=" + jhjd + ", jhwd=" + jhwd + ", xljs=" + xljs + ", xljt=" + xljt
            + ", lxr=" + lxr + ", lxdh=" + lxdh + ", hdfy=" + hdfy + ", clyq=" + clyq + ", bbzb=" + bbzb + ", nlyq=" + nlyq + ", xzrs=" + xzrs
            + ", hdjs=" + hdjs + ", cjrdz=" + cjrdz + ", cjrjd=" + cjrjd + ", cjrwd=" + cjrwd + "]";
   }

}
