package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.stream.RecordingParameters;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * Class for storing parameter sets 
 *
 */
public class ParameterSetHashmap implements Serializable
{
    
    /**
     * Keyed by RecordingParameters, so lookups depend on that class's equals and hashCode.
     */
    private HashMap hashMap = new HashMap();
    private static final long serialVersionUID = 1L;
    public ParameterSetHashmap(){
    }
    
    /**
     * Get parameter set for recording parameter
     * @param recordingParameters  
     * @return H264ParameterSets
     */
    public H264ParameterSets get(RecordingParameters recordingParameters){
        
        // Returns null when no sets are stored for these parameters.
        return (H264ParameterSets) hashMap.get(recordingParameters);
    }
    
    /**
     * Set parameter set for a recording parameter  
     * @param recordingParameters
     * @param h264parameter
     */
    public void put(RecordingParameters recordingParameters, H264ParameterSets h264parameter){
        
        hashMap.put(recordingParameters, h264parameter);
    }
    
    /**
     * Get supported recording parameters
     * @return set of recording parameters 
     */
    public Set keySet(){
        
        // This is the map's live key view, so removing a key from it also removes the entry.
        return hashMap.keySet();
    }
}
