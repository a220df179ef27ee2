/*
 * Tests that TransferUsageMetricsRecorderTask sends a transfer record to the metrics host as a
 * GET. When no host listens, the record is kept in a backup file on external storage and sent
 * before the next record once a host is up. startHost opens a loopback server on the port of
 * HOST_ADDRESS and queues each request line it reads; the tests poll that queue with a 20 second
 * limit. setUp creates a profile with a fixed UUID, turns on usage sending and deletes the backup
 * file, so each test starts with no kept records.
 */
package com.np.sharable.api.usagemetrics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.np.sharable.Application;
import com.np.sharable.ReceivedTransfer;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.util.ObelixUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Job 18 of ../shared/jobs.md: a finished transfer's usage record goes to the metrics host
 * (sharable.metrics.host, set to loopback in pom.xml), and waits in transUsage.dat while the host
 * can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferUsageMetricsRecorderTaskTest {

	/**
	 * Request lines pass from the host thread to the test thread; the blocking queue hands them
	 * across safely and lets poll wait.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private ServerSocket host;
	private Context context;
	private File backup;

	@Before
	public void setUp() {
		// The host address must be loopback, or the server startHost opens would not be the one
		// the task reaches.
		assertTrue(UsageMetricsRecorderConstants.HOST_ADDRESS.startsWith("http://127.0.0.1:"));
		context = RuntimeEnvironment.getApplication();
		ReceivedTransfer.resetApp();
		ProfileBean profile = new ProfileBean();
		profile.UUID = "my-uuid";
		profile.platefrom = "Android 15";
		DataSource.getInstance(context).createProfile(profile);
		Application.getInstance().usageDataRequiredToSend = true;
		backup = new File(Environment.getExternalStorageDirectory(), UsageMetricsRecorderConstants.TRANSFER_USAGE_RECORD_FILE_NAME);
		backup.delete();
	}

	@After
	public void tearDown() throws Exception {
		// Closing the server makes the blocked accept throw, which ends the host thread's loop.
		if (host != null) host.close();
	}

	@Test
	public void finishedTransferRecordReachesHost() throws Exception {
		startHost();
		// Goes through ObelixUtil's runner, so the result is awaited on the queue instead of
		// checked right after the call.
		ObelixUtil.runUsageMetricsRecorder(new TransferUsageMetricsRecorderTask(record("jpg")));
		String request = received.poll(20, TimeUnit.SECONDS);
		assertNotNull(request);
		assertTrue(request, request.startsWith("GET /SharableWebServices/wsIndex.php?requestData="));
		assertTrue(request, request.contains("\"transfer_type\":\"Pull\"")
				&& request.contains("\"file_type\":\"jpg\"") && request.contains("\"rec_uuid\":\"peer-uuid\""));
	}

	@Test
	public void recordKeptWhileHostUnreachableThenSentWithTheNext() throws Exception {
		// With no host listening, the send fails and the mp3 record must be written to the backup
		// file.
		new TransferUsageMetricsRecorderTask(record("mp3")).run();
		assertTrue(backup.exists());
		String kept = new String(Files.readAllBytes(backup.toPath()), "UTF-8");
		assertTrue(kept, kept.contains("\"file_type\":\"mp3\""));

		startHost();
		// Once the host is up, the next run must send the kept mp3 record first, then the vcf one,
		// and delete the backup.
		new TransferUsageMetricsRecorderTask(record("vcf")).run();
		String first = received.poll(20, TimeUnit.SECONDS);
		String second = received.poll(20, TimeUnit.SECONDS);
		assertTrue(first, first.contains("\"file_type\":\"mp3\""));
		assertTrue(second, second.contains("\"file_type\":\"vcf\""));
		assertFalse(backup.exists());
	}

	/** The record FileTransferServiceProducerUsingPullParser makes when a pull of one file finishes. */
	private UsageRecord record(String ext) {
		// Only the extension varies between records, which is what the tests use to tell them
		// apart in requests and the backup.
		return new TransferUsageRecord(context, 20, new TransferMetricsItem(ext, 1, 1234), "peer-uuid",
				"Android 14", new Date());
	}

	/** A loopback metrics host on the settings' port: keeps each request line and answers 200. */
	private void startHost() throws Exception {
		int port = new URL(UsageMetricsRecorderConstants.HOST_ADDRESS).getPort();
		// Backlog of 5, bound only to 127.0.0.1.
		host = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		final ServerSocket server = host;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						// Keeps the request line, then reads header lines up to the blank line, so
						// the whole request is consumed before the answer is written.
						String requestLine = in.readLine();
						String line;
						while ((line = in.readLine()) != null && line.length() > 0) {
						}
						OutputStream out = socket.getOutputStream();
						out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
						out.flush();
						socket.close();
						// The line is queued only after the reply is written and the socket
						// closed, so when the test sees it the client already has its 200 answer.
						received.add(requestLine);
					}
				} catch (Exception closed) {
				}
			}
		});
		// A daemon thread, so an accept that is still blocked cannot keep the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
	}
}
