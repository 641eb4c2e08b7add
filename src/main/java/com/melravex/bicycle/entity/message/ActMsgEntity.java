/*
 * Holds one message record as two ints, two longs and seven strings, read and written through
 * plain accessors without checks. It neither implements Serializable nor overrides toString, so
 * printing an instance gives only the class name and hash code.
 */
package com.melravex.bicycle.entity.message;

public class ActMsgEntity
{
    private int hdid;
    
    private long kssj;
    
    /**
     * Plain int with no constant set defined here, so any value can be stored; readers decide what
     * each value means.
     */
    private int txlx;
    
    private String hdmc;
    
    private String ldzh;
    
    private String ldnc;
    
    private String dzzh;
    
    private String dznc;
    
    /**
     * Second long field, separate from kssj; both read 0 until set.
     */
    private long sj;
    
    private String tx;
    
    private String tp;

    public int getHdid( )
    {
        return hdid;
    }

    public void setHdid( int hdid )
    {
        this.hdid = hdid;
    }

    public long getKssj( )
    {
        return kssj;
    }

    public void setKssj( long kssj )
    {
        this.kssj = kssj;
    }

    public int getTxlx( )
    {
        return txlx;
    }

    public void setTxlx( int txlx )
    {
        this.txlx = txlx;
    }

    public String getHdmc( )
    {
        return hdmc;
    }

    public void setHdmc( String hdmc )
    {
        this.hdmc = hdmc;
    }

    public String getLdzh( )
    {
        return ldzh;
    }

    public void setLdzh( String ldzh )
    {
        this.ldzh = ldzh;
    }

    public String getLdnc( )
    {
        return ldnc;
    }

    public void setLdnc( String ldnc )
    {
        this.ldnc = ldnc;
    }

    public String getDzzh( )
    {
        return dzzh;
    }

    public void setDzzh( String dzzh )
    {
        this.dzzh = dzzh;
    }

    public String getDznc( )
    {
        return dznc;
    }

    public void setDznc( String dznc )
    {
        this.dznc = dznc;
    }

    public long getSj( )
    {
        return sj;
    }

    public void setSj( long sj )
    {
        this.sj = sj;
    }

    public String getTx( )
    {
        return tx;
    }

    public void setTx( String tx )
    {
        this.tx = tx;
    }

    public String getTp( )
    {
        return tp;
    }

    public void setTp( String tp )
    {
        this.tp = tp;
    }

   
}
