/*
 * Carries seven numeric fields, one long, five ints and one double, behind plain getters and
 * setters with no range checks. It is Serializable, and a static accessor exposes the fixed
 * serialVersionUID.
 */
package com.melravex.bicycle.entity.main;

import java.io.Serializable;

/*
 * 功        能：自行车主界面数据
 */
public class BicycleDataEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**上次充电时间**/
    private long sj;
    
    /**今日里程**/
    private int jrlc;
    
    /**最高车速**/
    private int zghb;
    
    /**最低电池**/
    private int zdhb;
    
    /**最高速度**/
    private int zgsd;
    
    /**充电时间**/
    private int qxsj;
    
    /**平均速度**/
    private double pjsd;

    public long getSj( )
    {
        return sj;
    }

    public void setSj( long sj )
    {
        this.sj = sj;
    }

    public int getJrlc( )
    {
        return jrlc;
    }

    public void setJrlc( int jrlc )
    {
        this.jrlc = jrlc;
    }
    

    public int getZghb( )
    {
        return zghb;
    }

    public void setZghb( int zghb )
    {
        this.zghb = zghb;
    }

    public int getZdhb( )
    {
        return zdhb;
    }

    public void setZdhb( int zdhb )
    {
        this.zdhb = zdhb;
    }

    public int getZgsd( )
    {
        return zgsd;
    }

    public void setZgsd( int zgsd )
    {
        this.zgsd = zgsd;
    }

    public double getPjsd( )
    {
        return pjsd;
    }

    public void setPjsd( double pjsd )
    {
        this.pjsd = pjsd;
    }

    /**
     * Static, so it is called on the class rather than an instance; it always returns 1, the same
     * value the serialization runtime checks.
     */
    public static long getSerialversionuid( )
    {
        return serialVersionUID;
    }

    public int getQxsj( )
    {
        return qxsj;
    }

    public void setQxsj( int qxsj )
    {
        this.qxsj = qxsj;
    }

    /**
     * Prints qxsj before pjsd, following declaration order rather than accessor order; all values
     * are primitives, so no field ever prints as null.
     */
    @Override
    public String toString( )
    {
        return "BicycleDataEntity [sj=" + sj + ", jrlc=" + jrlc + ", zghb=" + zghb + ", zdhb=" + zdhb + ", zgsd=" + zgsd + ", qxsj=" + qxsj + ", pjsd=" + pjsd + "]";
    }
    
}
