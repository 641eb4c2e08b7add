/*
 * Holds one warning record: three ints, a long, two doubles and two strings. Field declarations
 * are mixed in among the accessors; Java allows that, and since none has an initializer, their
 * order has no effect. It neither implements Serializable nor overrides toString.
 */
package com.melravex.bicycle.entity.message;

public class WarnEntity
    {
        /**
         * Plain int with no values fixed here; setCk stores any number.
         */
        private int ck;
        
        private String zdmc;

        public int getCk( )
        {
            return ck;
        }

        public String getZdmc( )
        {
            return zdmc;
        }

        public void setZdmc( String zdmc )
        {
            this.zdmc = zdmc;
        }

        public void setCk( int ck )
        {
            this.ck = ck;
        }

        private String zdid;

        public String getZdid( )
        {
            return zdid;
        }

        public void setZdid( String zdid )
        {
            this.zdid = zdid;
        }

        /**
         * Int key kept apart from the string zdid; the two are set independently and nothing here
         * ties them together.
         */
        private int id;

        private long sj;

        private double wd;

        private double jd;

        private int dl;

        public int getId( )
        {
            return id;
        }

        public void setId( int id )
        {
            this.id = id;
        }

        public long getSj( )
        {
            return sj;
        }

        public void setSj( long sj )
        {
            this.sj = sj;
        }

        public double getWd( )
        {
            return wd;
        }

        public void setWd( double wd )
        {
            this.wd = wd;
        }

        public double getJd( )
        {
            return jd;
        }

        public void setJd( double jd )
        {
            this.jd = jd;
        }

        public int getDl( )
        {
            return dl;
        }

        public void setDl( int dl )
        {
            this.dl = dl;
        }
        
    }
