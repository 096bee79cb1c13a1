/*
 * Holds a license server URL, a DRM type and a string-valued header map that is filled once by
 * copying the caller's map.
 */
package com.wb.videoplayer.model;

import java.util.HashMap;
import java.util.Map;

public class DRMParams {
    public final String licenseServerUrl;
    public final HashMap<String,String> headers = new HashMap<>();
    public final String drmType;
    
    public DRMParams(String licenseServerUrl,HashMap<String,Object> headers, String drmType){
        this.licenseServerUrl = licenseServerUrl;
        this.drmType = drmType;
        if(headers!=null && headers.size()>0)
        {
            for(Map.Entry<String,Object> entry: headers.entrySet()){
                // Values are stored as their toString() text, so each must be non-null.
                this.headers.put(entry.getKey(),entry.getValue().toString());
            }
        }
    }
}
