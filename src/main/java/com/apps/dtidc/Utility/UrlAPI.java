package com.apps.dtidc.Utility;

/**
 * The server's request addresses. The server is the system property dtidc.server, so that runs and
 * tests point the app at the stand-in server on this machine; unset, it is the app's own server.
 */
public class UrlAPI {
    public static final String SERVER = System.getProperty("dtidc.server", "http://203.0.113.10");

    public static final String GET_BUS_DETAILS = SERVER + "/api/BusDetails";
    public static final String GET_ISBT_NAME = SERVER + "/api/ISBTName";
    public static final String GET_BUS_TIME = SERVER + "/api/BusTime";
    public static final String GET_ROADWAYS_NAME = SERVER + "/api/RoadwaysName";
    public static final String GET_BUS_TYPE = SERVER + "/api/BusType";
    public static final String COMPLAINT_SUGGESTION = SERVER + "/api/ComplaintSuggestion";
    public static final String CompalintSuggestionsAPI = SERVER + "/api/CompalintSuggestions";
}
