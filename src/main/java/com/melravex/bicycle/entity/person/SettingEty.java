/*
 * Holds two int settings, devRmd and devRmdSound, behind getters and setters; each setter stores
 * any int without checking its value.
 */
package com.melravex.bicycle.entity.person;

public class SettingEty
{

    private int devRmdSound;
    private int devRmd;
    public int getDevRmd()
    {
        return devRmd;
    }
    public void setDevRmd(int devRmd)
    {
        this.devRmd = devRmd;
    }
    public int getDevRmdSound()
    {
        return devRmdSound;
    }
    public void setDevRmdSound(int devRmdSound)
    {
        this.devRmdSound = devRmdSound;
    }


}
