package com.lorbevel.srijanpublisher;

import com.lorbevel.srijanpublisher.utility.ConfigApp;

public final class CommonUtilities {
	
    /**
     * BASEURL must end with a slash, since the path is appended directly.
     */
    public static final String SERVER_URL = ConfigApp.BASEURL+"index.php/capp/insert_gcm_user";


    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";


}
