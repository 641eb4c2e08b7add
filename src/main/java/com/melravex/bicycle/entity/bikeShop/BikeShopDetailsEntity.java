/*
 * Holds one shop-details record as plain mutable state: an int id, several strings, two doubles,
 * two int counters and a list of strings. Each getter returns its field as is and each setter
 * stores its argument without checks, so unset ints stay 0, doubles 0.0 and references null. It
 * implements Serializable, so the whole record, list included, can be written as one object
 * stream.
 */
package com.melravex.bicycle.entity.bikeShop;

import java.io.Serializable;
import java.util.ArrayList;

public class BikeShopDetailsEntity implements Serializable
    {
        
        /**
         * Fixed at 1; changing it makes streams written with the old value fail to deserialize
         * into this class.
         */
        private static final long serialVersionUID = 1L;
        
        /** 商家ID**/
        private int id;
        
        /** 名称**/
        private String mc;
        
        /** 营业时间**/
        private String yysj;
        
        /** 商家内容**/
        private String nr;
        
        /** 位置**/
        private String wz;
        
        /** 经度**/
        private double jd;
        
        /** 纬度**/
        private double wd;
        
        /** 电话**/
        private String dh;
        
        /** 收藏**/
        private int sc;
        
        /** 评论个数**/
        private int plgs;
        
        /** 图片地址 **/
        private ArrayList<String> pic_array;

        public int getId( )
        {
            return id;
        }

        public void setId( int id )
        {
            this.id = id;
        }

        public String getMc( )
        {
            return mc;
        }

        public void setMc( String mc )
        {
            this.mc = mc;
        }

        public String getYysj( )
        {
            return yysj;
        }

        public void setYysj( String yysj )
        {
            this.yysj = yysj;
        }

        public String getNr( )
        {
            return nr;
        }

        public void setNr( String nr )
        {
            this.nr = nr;
        }

        public String getWz( )
        {
            return wz;
        }

        public void setWz( String wz )
        {
            this.wz = wz;
        }

        public double getJd( )
        {
            return jd;
        }

        public void setJd( double jd )
        {
            this.jd = jd;
        }

        public double getWd( )
        {
            return wd;
        }

        public void setWd( double wd )
        {
            this.wd = wd;
        }

        public String getDh( )
        {
            return dh;
        }

        public void setDh( String dh )
        {
            this.dh = dh;
        }

        public int getSc( )
        {
            return sc;
        }

        public void setSc( int sc )
        {
            this.sc = sc;
        }

        public int getPlgs( )
        {
            return plgs;
        }

        public void setPlgs( int plgs )
        {
            this.plgs = plgs;
        }

        public ArrayList<String> getPic_array( )
        {
            return pic_array;
        }

        /**
         * Keeps the caller's list itself, not a copy, so later changes to that list show through
         * getPic_array and toString; passing null leaves the field null.
         */
        public void setPic_array( ArrayList<String> pic_array )
        {
            this.pic_array = pic_array;
        }

        /**
         * Prints every field in declaration order; an unset string or list appears as null, and
         * the list prints as its elements inside brackets.
         */
        @Override
        public String toString( )
        {
            return "BikeShopDetailsEntity [id=" + id + ", mc=" + mc + ", yysj=" + yysj + ", nr=" + nr + ", wz=" + wz + ", jd=" + jd + ", wd=" + wd + ", dh=" + dh + ", sc="
                    + sc + ", plgs=" + plgs + ", pic_array=" + pic_array + "]";
        }

    }
