/*
 * Bundles one BicycleHistoryEntity with a list of TerminalDataEntity into a single Serializable
 * record; both nested types implement Serializable, so the whole graph can be written together.
 */
package com.melravex.bicycle.entity.main;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 第一个界面 历史数据 和 终端数据
 */
public class MainOneDataEntity implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        private BicycleHistoryEntity qxls;
        
        private ArrayList<TerminalDataEntity> zd;

        public BicycleHistoryEntity getQxls( )
        {
            return qxls;
        }

        public void setQxls( BicycleHistoryEntity qxls )
        {
            this.qxls = qxls;
        }

        public ArrayList<TerminalDataEntity> getZd( )
        {
            return zd;
        }

        public void setZd( ArrayList<TerminalDataEntity> zd )
        {
            this.zd = zd;
        }

        /**
         * Delegates to the nested toString methods, so the output holds the full history text and
         * each terminal's text in brackets; null parts print as null.
         */
        @Override
        public String toString( )
        {
            return "MainOneDataEntity [qxls=" + qxls + ", zd=" + zd + "]";
        }
    }
