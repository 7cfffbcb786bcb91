/*
 * Builds the parameter map for reporting a whole topic with a numeric reason, logs it under the WS
 * tag, and posts it to a fixed endpoint path.
 */
package com.jaldelor.api.forum;

import com.jaldelor.api.request.params.PathQueryRequest;
import com.jaldelor.logging.LoggerFactory;

public class ReportTopicCall extends PathQueryRequest
{
    public ReportTopicCall(String posterName, String topicID, int reasonID)
    {
        super.params.put("reporterName", posterName);
        super.params.put("topicID", topicID);
        // The reason is sent as decimal text, for example 3 becomes "3".
        super.params.put("reasonId", String.valueOf(reasonID));
        LoggerFactory.log("WS", "report topic with param: %s", super.params);
    }

    @Override
    protected String getPath()
    {
        return "/IReportTopic";
    }
    
    @Override
    public int getMethod() {
    	// 1 is Volley's Request.Method.POST.
    	return 1;
    }
}
