/*
 * Holds six int fields behind plain accessors; unset fields read 0 and setters accept any int,
 * negatives included. It is Serializable and is embedded as the qxls field of MainOneDataEntity,
 * which serializes it along with the rest of that record.
 */
package com.melravex.bicycle.entity.main;

import java.io.Serializable;

public class BicycleHistoryEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int ymb;

    private int ylc;

    private int zlc;

    private int yzlc;

    private int pm;

    private int gjgs;

    public int getYmb( )
    {
        return ymb;
    }

    public void setYmb( int ymb )
    {
        this.ymb = ymb;
    }

    public int getYlc( )
    {
        return ylc;
    }

    public void setYlc( int ylc )
    {
        this.ylc = ylc;
    }

    public int getZlc( )
    {
        return zlc;
    }

    public void setZlc( int zlc )
    {
        this.zlc = zlc;
    }

    public int getYzlc( )
    {
        return yzlc;
    }

    public void setYzlc( int yzlc )
    {
        this.yzlc = yzlc;
    }

    public int getPm( )
    {
        return pm;
    }

    public void setPm( int pm )
    {
        this.pm = pm;
    }

    public int getGjgs( )
    {
        return gjgs;
    }

    public void setGjgs( int gjgs )
    {
        this.gjgs = gjgs;
    }

    /**
     * A fresh instance prints every field as 0, since all six are primitives.
     */
    @Override
    public String toString( )
    {
        return "BicycleHistoryEntity [ymb=" + ymb + ", ylc=" + ylc + ", zlc=" + zlc + ", yzlc=" + yzlc + ", pm=" + pm + ", gjgs=" + gjgs + "]";
    }

}
