/*
 * Holds one terminal entry as three ints and three strings, and is Serializable so it can travel
 * inside the list held by MainOneDataEntity. Setters store any int, so values outside the 0/1
 * ranges noted on zdzt and zdqf are not rejected.
 */
package com.melravex.bicycle.entity.main;

import java.io.Serializable;

public class TerminalDataEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

	/** 电量  **/
	private int zddl;

	private String zdnc;

	/** 终端状态:0未连接,1已连接  **/
	private int zdzt;

	/** 电器运行状态 0关闭，1打开  **/
	private int zdqf;

	/** 终端id  **/
	private String zdid;

	/** 电器id  **/
	private String lyid;

	public int getZddl( )
	{
		return zddl;
	}

	public String getZdnc( )
	{
		return zdnc;
	}

	public void setZdnc( String zdnc )
	{
		this.zdnc = zdnc;
	}

	public void setZddl( int zddl )
	{
		this.zddl = zddl;
	}

	public int getZdzt( )
	{
		return zdzt;
	}

	public int getZdqf( )
	{
		return zdqf;
	}

	public void setZdqf( int zdqf )
	{
		this.zdqf = zdqf;
	}

	public void setZdzt( int zdzt )
	{
		this.zdzt = zdzt;
	}

	public String getZdid( )
	{
		return zdid;
	}

	public void setZdid( String zdid )
	{
		this.zdid = zdid;
	}

	public String getLyid( )
	{
		return lyid;
	}

	public void setLyid( String lyid )
	{
		this.lyid = lyid;
	}

	/**
	 * Prints five fields in its own order; zdqf is left out, so it never shows in this output.
	 */
	@Override
	public String toString( )
	{
		return "TerminalDataEntity [zddl=" + zddl + ", zdzt=" + zdzt + ", lyid=" + lyid + ", zdid=" + zdid + ", zdnc=" + zdnc + "]";
	}

}
