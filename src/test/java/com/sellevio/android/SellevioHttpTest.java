/*
 * Runs a local HttpServer on a loopback port and sends SellevioHttp requests to it. answer()
 * handles every path: it records the request's Content-Type and decoded body, then replies 200
 * with the method inside a two-line body. The tests compare the results of Get and Post with that
 * body and check the recorded request. The server is created before each test and stopped after
 * it.
 */
package com.sellevio.android;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SellevioHttp against a server on this machine.
 */
public class SellevioHttpTest extends SellevioAppTest {
	private HttpServer m_server;
	private String m_url;
	private String m_received_type;
	private String m_received_body;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port. The port is read back into m_url.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", this::answer);
		m_server.start();
		m_url = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		m_server.stop(0);
	}

	@Test
	public void getReturnsTheBodyWithItsLinesJoined() {
		// The server sends "hello GET\nworld\n", and Get returns it without its line breaks.
		assertEquals("hello GETworld", SellevioHttp.Get(m_url + "scores"));
	}

	@Test
	public void postSendsUtf8XmlAndReturnsTheAnswer() {
		assertEquals("hello POSTworld", SellevioHttp.Post(m_url + "scores", "<score name=\"Zoë\">1200</score>"));
		// The recorded header shows the body was sent as XML in UTF-8.
		assertEquals("text/xml; charset=utf-8", m_received_type);
		assertEquals("<score name=\"Zoë\">1200</score>", m_received_body);
	}

	@Test
	public void requestThatCannotConnectReturnsTheErrorString() {
		// Stopping the server first makes the connection fail, so both calls return ERROR_STRING.
		m_server.stop(0);
		assertEquals(SellevioHttp.ERROR_STRING, SellevioHttp.Get(m_url));
		assertEquals(SellevioHttp.ERROR_STRING, SellevioHttp.Post(m_url, "<score/>"));
	}

	private void answer(HttpExchange exchange) throws IOException {
		m_received_type = exchange.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		// Reads the whole request body one byte at a time until -1, then decodes it as UTF-8, so
		// "Zoë" compares equal.
		for (int b; (b = in.read()) != -1; ) {
			body.write(b);
		}
		m_received_body = new String(body.toByteArray(), StandardCharsets.UTF_8);
		byte[] answer = ("hello " + exchange.getRequestMethod() + "\nworld\n").getBytes(StandardCharsets.UTF_8);
		// The answer's length is known before sending, so the response has a fixed length. The try
		// block closes the stream, which ends the exchange.
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
