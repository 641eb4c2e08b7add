/*
 * Holds one live record as mutable fields: four strings, two longs, two doubles, five ints and a
 * nested list of MyLatLng points. Accessors read and write the fields directly with no checks.
 * Unlike several sibling entities in this package tree it does not implement Serializable, so it
 * cannot be put into an object stream as is.
 */
package com.melravex.bicycle.entity.live;

import com.melravex.bicycle.entity.tetminal.MyLatLng;

import java.util.ArrayList;

public class LiveDetailEntity
{
    private String zh;

    private String nc;

    private String tx;

    private String mc;

    private long kssj;

    private long jssj;

    private double zbjl;

    private double pjsd;

    private int zt;

    private int gkrc;

    private int twgs;

    private int plgs;

    private int ztcs;

    /**
     * List of lists: each inner list is its own sequence of MyLatLng points, and the outer list
     * may hold any number of them, including none; it is null until set.
     */
    private ArrayList<ArrayList<MyLatLng>> array;

    public String getZh( )
    {
        return zh;
    }

    public void setZh( String zh )
    {
        this.zh = zh;
    }

    public String getNc( )
    {
        return nc;
    }

    public void setNc( String nc )
    {
        this.nc = nc;
    }

    public String getTx( )
    {
        return tx;
    }

    public void setTx( String tx )
    {
        this.tx = tx;
    }

    public String getMc( )
    {
        return mc;
    }

    public void setMc( String mc )
    {
        this.mc = mc;
    }

    public long getKssj( )
    {
        return kssj;
    }

    public void setKssj( long kssj )
    {
        this.kssj = kssj;
    }

    public long getJssj( )
    {
        return jssj;
    }

    public void setJssj( long jssj )
    {
        this.jssj = jssj;
    }

    public double getZbjl( )
    {
        return zbjl;
    }

    public void setZbjl( double zbjl )
    {
        this.zbjl = zbjl;
    }

    public int getZt( )
    {
        return zt;
    }

    public void setZt( int zt )
    {
        this.zt = zt;
    }

    public int getGkrc( )
    {
        return gkrc;
    }

    public void setGkrc( int gkrc )
    {
        this.gkrc = gkrc;
    }

    public int getTwgs( )
    {
        return twgs;
    }

    public void setTwgs( int twgs )
    {
        this.twgs = twgs;
    }

    public int getPlgs( )
    {
        return plgs;
    }

    public void setPlgs( int plgs )
    {
        this.plgs = plgs;
    }

    public ArrayList<ArrayList<MyLatLng>> getArray( )
    {
        return array;
    }

    /**
     * Stores the given outer list by reference, so the inner lists are shared with the caller as
     * well.
     */
    public void setArray( ArrayList<ArrayList<MyLatLng>> array )
    {
        this.array = array;
    }

    public double getPjsd( )
    {
        return pjsd;
    }

    public void setPjsd( double pjsd )
    {
        this.pjsd = pjsd;
    }

    public int getZtcs( )
    {
        return ztcs;
    }

    public void setZtcs( int ztcs )
    {
        this.ztcs = ztcs;
    }

    /**
     * Print order differs from declaration order: pjsd comes right after mc, and the nested array
     * prints through each MyLatLng's own toString.
     */
    @Override
    public String toString( )
    {
        return "LiveDetailEntity [zh=" + zh + ", nc=" + nc + ", tx=" + tx + ", mc=" + mc + ", pjsd=" + pjsd + ", kssj=" + kssj + ", jssj=" + jssj + ", zbjl=" + zbjl + ", zt="
                + zt + ", gkrc=" + gkrc + ", twgs=" + twgs + ", plgs=" + plgs + ", ztcs=" + ztcs + ", array=" + array + "]";
    }

}
