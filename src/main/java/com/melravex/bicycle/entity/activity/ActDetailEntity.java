/*
 * Holds one activity's detail as a serializable record of plain fields, each read and written
 * through a matching getter and setter with no checks or conversion. It nests an ActIntEntity in
 * hdjs and a list of CommentPersonEntity in pl, so serializing it also writes those objects. No
 * call order is needed: unset fields keep the Java defaults of 0, 0.0 or null, and toString prints
 * them as they are.
 */
package com.melravex.bicycle.entity.activity;

import com.melravex.bicycle.entity.record.CommentPersonEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ActDetailEntity implements Serializable {
   /**
    * Fixed at 1, so Java serialization matches stored forms by this id rather than by one computed
    * from the class shape; adding or removing fields leaves it unchanged unless it is edited by
    * hand.
    */
   private static final long serialVersionUID = 1L;
   /**
    * A plain int with no range check; an entity built without setId reports 0.
    */
   private int id;
   private String bbzb;
   private int bmrs;
   private int bmzt;
   private String bq;
   private String bt;
   private String clyq;
   private String hdjf;
   private ActIntEntity hdjs;
   private int hdzt;
   private String jhdd;
   /**
    * jhjd and jhwd are doubles, so an unset pair reads as 0.0 and 0.0 rather than as missing.
    */
   private double jhjd;
   private double jhwd;
   private String jssj;
   private String kssj;
   private String lxdh;
   private String lxr;
   private int shrs;
   private String tnyq;
   private String xljs;
   private String xljt;
   /**
    * Kept as an int rather than a boolean, so any value passed to setSfsc is stored unchanged;
    * only 0 is the unset default.
    */
   private int sfsc;//是否收藏
   private int xzrs;//限制人数
   private int plgs;// 评论个数
   private String zh;// 领队账号信息（昵称,头像路径）
   private String cjrdz;//创建人位置
   private double cjrjd;//创建人位置
   private double cjrwd;//创建人位置
   /**
    * Serialization writes the whole list together with the entity; an unset list is written and
    * printed as null.
    */
   private ArrayList<CommentPersonEntity> pl;// 评论列表

   public int getId() {
      return id;
   }

   public void setId(int id) {
      this.id = id;
   }

   public String getBbzb() {
      return bbzb;
   }

   public void setBbzb(String bbzb) {
      this.bbzb = bbzb;
   }

   public int getBmrs() {
      return bmrs;
   }

   public void setBmrs(int bmrs) {
      this.bmrs = bmrs;
   }

   public int getBmzt() {
      return bmzt;
   }

   public void setBmzt(int bmzt) {
      this.bmzt = bmzt;
   }

   public String getBq() {
      return bq;
   }

   public void setBq(String bq) {
      this.bq = bq;
   }

   public String getBt() {
      return bt;
   }

   public void setBt(String bt) {
      this.bt = bt;
   }

   public String getClyq() {
      return clyq;
   }

   public void setClyq(String clyq) {
      this.clyq = clyq;
   }

   public String getHdjf() {
      return hdjf;
   }

   public void setHdjf(String hdjf) {
      this.hdjf = hdjf;
   }

   /**
    * Returns the nested ActIntEntity itself, so changes made through the returned object show up
    * in this entity.
    */
   public ActIntEntity getHdjs() {
      return hdjs;
   }

   public void setHdjs(ActIntEntity hdjs) {
      this.hdjs = hdjs;
   }

   public int getHdzt() {
      return hdzt;
   }

   public void setHdzt(int hdzt) {
      this.hdzt = hdzt;
   }

   public String getJhdd() {
      return jhdd;
   }

   public void setJhdd(String jhdd) {
      this.jhdd = jhdd;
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

   public String getJssj() {
      return jssj;
   }

   public void setJssj(String jssj) {
      this.jssj = jssj;
   }

   public String getKssj() {
      return kssj;
   }

   public void setKssj(String kssj) {
      this.kssj = kssj;
   }

   public String getLxdh() {
      return lxdh;
   }

   public void setLxdh(String lxdh) {
      this.lxdh = lxdh;
   }

   public String getLxr() {
      return lxr;
   }

   public void setLxr(String lxr) {
      this.lxr = lxr;
   }

   public int getShrs() {
      return shrs;
   }

   public void setShrs(int shrs) {
      this.shrs = shrs;
   }

   public String getTnyq() {
      return tnyq;
   }

   public void setTnyq(String tnyq) {
      this.tnyq = tnyq;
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

   public int getXzrs() {
      return xzrs;
   }

   public void setXzrs(int xzrs) {
      this.xzrs = xzrs;
   }

   public String getZh() {
      return zh;
   }

   public void setZh(String zh) {
      this.zh = zh;
   }

   public int getSfsc() {
      return sfsc;
   }

   public void setSfsc(int sfsc) {
      this.sfsc = sfsc;
   }

   public int getPlgs() {
      return plgs;
   }

   public void setPlgs(int plgs) {
      this.plgs = plgs;
   }

   /**
    * Returns the stored list itself, so adding to or clearing the result changes this entity's
    * comments.
    */
   public ArrayList<CommentPersonEntity> getPl() {
      return pl;
   }

   /**
    * Keeps the caller's list reference, so later changes the caller makes to that list also show
    * up here.
    */
   public void setPl(ArrayList<CommentPersonEntity> pl) {
      this.pl = pl;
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

   @Override
   public String toString() {
      // Builds one line holding every field in declaration order. Null strings print as null, hdjs
      // prints through ActIntEntity.toString, and pl prints in the ArrayList's bracketed form, for
      // example pl=[] when the list is empty or pl=null when it is unset.
      return "ActDetailEntity [id=" + id + ", bbzb=" + bbzb + ", bmrs=" + bmrs + ", bmzt=" + bmzt + ", bq=" + bq + ", bt=" + bt + ", clyq="
            + clyq + ", hdjf=" + hdjf + ", hdjs=" + hdjs + ", hdzt=" + hdzt + ", jhdd=" + jhdd + ", jhjd=" + jhjd + ", jhwd=" + jhwd
            + ", jssj=" + jssj + ", kssj=" + kssj + ", lxdh=" + lxdh + ", lxr=" + lxr + ", shrs=" + shrs + ", tnyq=" + tnyq + ", xljs=" + xljs
            + ", xljt=" + xljt + ", sfsc=" + sfsc + ", xzrs=" + xzrs + ", plgs=" + plgs + ", zh=" + zh + ", cjrdz=" + cjrdz + ", cjrjd=" + cjrjd
            + ", cjrwd=" + cjrwd + ", pl=" + pl + "]";
   }
   
  
}
