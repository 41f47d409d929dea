/*
 * Shared request settings: server base address and timeouts in milliseconds.
 */
package essentials.HttpMethods;

public class HttpParams
{
    public static String SERVER_ADDRESS;
    public static int CONNECT_TIMEOUT = 5000;
    public static int READ_TIMEOUT = 2000;
}
