/*
 * A named group of channels, marked as the favourites group or as password-protected.
 */
package com.zalvolio.iptvgo.coredata.coretv;

import java.util.ArrayList;
import java.util.List;

public class Category {
    public String name="";
    public boolean isFav=false;
    public List<Channel> channels=new ArrayList<>();
    public boolean pwdMode=false;
}
