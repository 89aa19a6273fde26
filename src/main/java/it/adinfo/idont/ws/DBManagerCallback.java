package it.adinfo.idont.ws;

/* 
 * Interface used as callback for {@link DBManager}
 */
public interface DBManagerCallback {
	/**
	 * errorCode is the server's "error_code", or 0 for transport and parsing failures.
	 */
	public void dbRequestFail(String methodName, int errorCode, String message);

	/**
	 * The type depends on methodName: ArrayList of Question, Response, JSONArray, or null for
	 * statistics.
	 */
	public void dbRequestFinish(String methodName, Object response);
}
