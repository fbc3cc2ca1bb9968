/*
 * Holds one entry as string fields plus three lists: files, answers and favour records, all behind
 * plain getters and setters. The list setters keep the reference they are given, so later changes
 * to the caller's list show through the getters. Nothing here creates the lists, so each stays
 * null until set, and callers must check for null. Java serialization of an instance succeeds only
 * if the assigned list objects and their elements are serializable. Every count and time value is
 * kept as a string and is never parsed here.
 */
package com.bratanor.edusun.friendlist.model;

import java.io.Serializable;
import java.util.List;

public class FriendZone implements Serializable
{
    /**
     * Serialized data can be read back only while this value stays the same. Changing it makes
     * objects written earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8862045512691L;
    private String QID;
    private String UID;
    private String CONTENT;
    private String TIME;
    private String UNAME;
    private String UHDURL;
    private String ZCOUNT;
    private String PCOUNT;
    /**
     * All three lists stay null until a setter runs, because no initialiser or constructor creates
     * them.
     */
    private List<FriendZone_File> fileList;
    private List<FriendZone_ANSWERS> ansList;
    private List<FriendZone_FAVOURVOS> favList;
    
    public String getQID()
    {
        return QID;
    }
    
    public void setQID(String qID)
    {
        QID = qID;
    }
    
    public String getUID()
    {
        return UID;
    }
    
    public void setUID(String uID)
    {
        UID = uID;
    }
    
    public String getCONTENT()
    {
        return CONTENT;
    }
    
    public void setCONTENT(String cONTENT)
    {
        CONTENT = cONTENT;
    }
    
    public String getTIME()
    {
        return TIME;
    }
    
    public void setTIME(String tIME)
    {
        TIME = tIME;
    }
    
    public String getUNAME()
    {
        return UNAME;
    }
    
    public void setUNAME(String uNAME)
    {
        UNAME = uNAME;
    }
    
    public String getUHDURL()
    {
        return UHDURL;
    }
    
    public void setUHDURL(String uHDURL)
    {
        UHDURL = uHDURL;
    }
    
    public String getZCOUNT()
    {
        return ZCOUNT;
    }
    
    public void setZCOUNT(String zCOUNT)
    {
        ZCOUNT = zCOUNT;
    }
    
    public String getPCOUNT()
    {
        return PCOUNT;
    }
    
    public void setPCOUNT(String pCOUNT)
    {
        PCOUNT = pCOUNT;
    }
    
    public List<FriendZone_File> getFileList()
    {
        return fileList;
    }
    
    public void setFileList(List<FriendZone_File> fileList)
    {
        this.fileList = fileList;
    }
    
    public List<FriendZone_ANSWERS> getAnsList()
    {
        return ansList;
    }
    
    public void setAnsList(List<FriendZone_ANSWERS> ansList)
    {
        this.ansList = ansList;
    }
    
    public List<FriendZone_FAVOURVOS> getFavList()
    {
        return favList;
    }
    
    public void setFavList(List<FriendZone_FAVOURVOS> favList)
    {
        this.favList = favList;
    }
    
    @Override
    public String toString()
    {
        // Printing the lists calls toString on each element, so the text grows with the number of
        // files, answers and favours.
        return "FriendZone [QID=" + QID + ", UID=" + UID + ", CONTENT=" + CONTENT + ", TIME=" + TIME + ", UNAME=" + UNAME + ", UHDURL=" + UHDURL
                + ", ZCOUNT=" + ZCOUNT + ", PCOUNT=" + PCOUNT + ", fileList=" + fileList + ", ansList=" + ansList + ", favList=" + favList + "]";
    }
    
}
