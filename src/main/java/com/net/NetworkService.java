package com.net;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * One HttpClient shared by every MyNetworkUnit. It is called from several worker threads at
 * once; its pooling connection manager is safe for that.
 *
 * Android's framework (and Robolectric's android-all) carries older copies of a few
 * org.apache.http classes, and those win over the library's: SSLConnectionSocketFactory fails to
 * load beside them, and their ConnectTimeoutException lacks the constructor the library calls.
 * So the client speaks plain http only (BASE_URL is http), and a failed or timed-out connect
 * reaches MyNetworkUnit as a ConnectException.
 */
public class NetworkService {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(15000)
					.setConnectionRequestTimeout(15000)
					.setSocketTimeout(30000)
					.build();
			Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", new ConnectionSocketFactory() {
						public Socket createSocket(HttpContext context) throws IOException {
							return PlainConnectionSocketFactory.getSocketFactory().createSocket(context);
						}

						public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
								InetSocketAddress remoteAddress, InetSocketAddress localAddress,
								HttpContext context) throws IOException {
							try {
								return PlainConnectionSocketFactory.getSocketFactory().connectSocket(
										connectTimeout, socket, host, remoteAddress, localAddress, context);
							} catch (SocketTimeoutException e) {
								throw new ConnectException("connect to " + host + " failed: " + e.getMessage());
							} catch (ConnectException e) {
								throw new ConnectException("connect to " + host + " failed: " + e.getMessage());
							}
						}
					})
					.build();
			httpClient = HttpClientBuilder.create()
					.setConnectionManager(new PoolingHttpClientConnectionManager(registry))
					.setDefaultRequestConfig(config)
					.build();
		}
		return httpClient;
	}
}
