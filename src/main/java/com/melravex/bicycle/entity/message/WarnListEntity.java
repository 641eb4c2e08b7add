/*
 * Groups warnings into four separate lists of WarnEntity, each read and replaced through its own
 * accessor pair. Nothing here creates the lists, so each is null until set, and callers must check
 * before iterating.
 */
package com.melravex.bicycle.entity.message;

import java.util.ArrayList;

public class WarnListEntity
    {
        private ArrayList<WarnEntity> zj;
        
        private ArrayList<WarnEntity> zl;
        
        private ArrayList<WarnEntity> dd;

        private ArrayList<WarnEntity> fd;
        
        public ArrayList<WarnEntity> getFd( )
        {
            return fd;
        }

        /**
         * Stores the caller's list itself, so adding to it afterwards also changes what getFd
         * returns; the same holds for the other three setters.
         */
        public void setFd( ArrayList<WarnEntity> fd )
        {
            this.fd = fd;
        }

        public ArrayList<WarnEntity> getZj( )
        {
            return zj;
        }

        public void setZj( ArrayList<WarnEntity> zj )
        {
            this.zj = zj;
        }

        public ArrayList<WarnEntity> getZl( )
        {
            return zl;
        }

        public void setZl( ArrayList<WarnEntity> zl )
        {
            this.zl = zl;
        }

        public ArrayList<WarnEntity> getDd( )
        {
            return dd;
        }

        public void setDd( ArrayList<WarnEntity> dd )
        {
            this.dd = dd;
        }

    }
