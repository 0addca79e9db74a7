// Stand-in for the umeng update SDK's answer (com.umeng.update.UpdateResponse), which no package
// registry serves: the newer version, its change log and where to get it.
package com.umeng.update;

public class UpdateResponse {
	public final String version;
	public final String updateLog;
	public final String path;

	public UpdateResponse(String version, String updateLog, String path) {
		this.version = version;
		this.updateLog = updateLog;
		this.path = path;
	}
}
