/*
 * Builds the parameter map for reporting one reply in a topic, logs it under the WS tag, and asks
 * for method 1 with a fixed endpoint path.
 */
package com.jaldelor.api.forum;

import com.jaldelor.api.request.params.PathQueryRequest;
import com.jaldelor.logging.LoggerFactory;

public class ReportReplyCall extends PathQueryRequest
{
    public ReportReplyCall(String posterName, String topicID, String replyID, int reasonID)
    {
        super.params.put("reporterName", posterName);
        super.params.put("topicID", topicID);
        // One reply ID is sent under the plural key replyIDs.
        super.params.put("replyIDs", replyID);
        super.params.put("reasonId", String.valueOf(reasonID));
        LoggerFactory.log("WS", "report topic reply post with param %s", super.params);
    }

    @Override
    protected String getPath()
    {
        return "/IReportReply";
    }
    
    @Override
    public int getMethod() {
    	// 1 is Volley's Request.Method.POST.
    	return 1;
    }
}
