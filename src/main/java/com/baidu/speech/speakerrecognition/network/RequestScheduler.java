/*
 * Queues package uploads on a dedicated HandlerThread and lets at most three run at once.
 * newRequest wraps the params in a SpeakerRecognitionRequest and posts it to scheduleHandler. Each
 * request thread reports back to that same handler. The handler either frees a slot and starts the
 * oldest pending request, or, for a final result or an error code, forwards the message to
 * resultHandler and cancels everything. Queue and counter changes happen under lock, and cancelled
 * is never cleared in this class, so a cancelled scheduler accepts no further requests.
 */
package com.baidu.speech.speakerrecognition.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.LinkedList;

public class RequestScheduler {

	private static final int MAX_CONCURRENT_REQUESTS = 3;

	private static final int MSG_NEW_REQUEST = 0;

	/**
	 * Public because SpeakerRecognitionRequest sends this code back after a package with a
	 * non-negative index succeeds.
	 */
	public static final int ONE_PACKAGE_REQUEST_FINISH = 1;

	private HandlerThread workerThread;

	/**
	 * Runs on workerThread and is also the handler every request reports to, so slot accounting
	 * and result forwarding share one thread.
	 */
	Handler scheduleHandler;

	Handler resultHandler;

	private Context context;

	LinkedList<SpeakerRecognitionRequest> pendingRequests;

	/**
	 * runningRequests 与 runningCount 这两项目的在于schedule
	 */
	LinkedList<SpeakerRecognitionRequest> runningRequests;

	int runningCount = 0;

	/**
	 * volatile because newRequest reads it without taking the lock.
	 */
	volatile boolean cancelled = false;

	final byte[] lock = new byte[0];

	public RequestScheduler(Context context, Handler resultHandler) {
		super();
		this.context = context;
		this.resultHandler = resultHandler;
		pendingRequests = new LinkedList<SpeakerRecognitionRequest>();
		runningRequests = new LinkedList<SpeakerRecognitionRequest>();

		workerThread = new HandlerThread("requestScheduleThread");
		workerThread.start();
		scheduleHandler = new Handler(workerThread.getLooper()) {

			public final void handleMessage(Message msg) {
				synchronized (lock) {
					if (cancelled) {
						return;
					}

					switch (msg.what) {
					case MSG_NEW_REQUEST: {
						SpeakerRecognitionRequest request = (SpeakerRecognitionRequest) msg.obj;
						// Example: with runningCount at 3, a fourth request waits in
						// pendingRequests until the next ONE_PACKAGE_REQUEST_FINISH drops the
						// count to 2, and then it is dequeued and posted.
						if (runningCount < MAX_CONCURRENT_REQUESTS) {
							runningCount++;
							// post only builds the body and starts a thread, so the handler is not
							// blocked while the upload runs.
							request.post();
							runningRequests.add(request);

							// Message 102 is sent only on this direct path; a first package taken
							// from pendingRequests below is posted without it.
							if (request.getRequestParams().packageIndex == 1) {
								// 已发送第一个包，通知结果处理者
								resultHandler.obtainMessage(102,
										request.getRequestParams()).sendToTarget();
							}

						} else {
							pendingRequests.add(request);
						}
						break;
					}
					case ONE_PACKAGE_REQUEST_FINISH: {
						runningCount--;
						if (runningCount < MAX_CONCURRENT_REQUESTS && !pendingRequests.isEmpty()) {
							SpeakerRecognitionRequest peek = pendingRequests.remove();
							runningCount++;
							runningRequests.add(peek);
							peek.post();
						}
						break;
					}
					// Final-package successes arrive as 2200 for verify requests (2100 plus 100)
					// and 2100 for plain ones; the ResponsePackage is passed on, then every
					// request is cancelled.
					case 2200: {
						// Message.obtain(msg) copies the message, because the looper recycles the
						// original once handleMessage returns.
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
					}
					case 2100: {
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
					}
					// Plain failure codes here, and verify failure codes in the next group, first
					// clear this handler's queue so no queued package starts after the failure.
					case 2101:
					case 2102:
					case 2103:
					case 2104: {
						scheduleHandler.removeCallbacksAndMessages(null);
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
					}
					case 2201:
					case 2202:
					case 2203:
					case 2204: {
						scheduleHandler.removeCallbacksAndMessages(null);
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
					}

					default: {
						break;
					}
					}
				}

			}
		};
	}

	private void resetScheduleHandler() {
		scheduleHandler = new Handler(workerThread.getLooper()) {

			public final void handleMessage(Message msg) {
				synchronized (lock) {
					if (cancelled) {
						return;
					}

					switch (msg.what) {
					case MSG_NEW_REQUEST: {
						SpeakerRecognitionRequest request = (SpeakerRecognitionRequest) msg.obj;
						if (runningCount < MAX_CONCURRENT_REQUESTS) {
							runningCount++;
							request.post();
							runningRequests.add(request);

							if (request.getRequestParams().packageIndex == 1) {
								// 已发送第一个包，通知结果处理者
								resultHandler.obtainMessage(102,
										request.getRequestParams()).sendToTarget();
							}

						} else {
							pendingRequests.add(request);
						}
						break;
					}
					case ONE_PACKAGE_REQUEST_FINISH: {
						runningCount--;
						if (runningCount < MAX_CONCURRENT_REQUESTS && !pendingRequests.isEmpty()) {
							SpeakerRecognitionRequest peek = pendingRequests.remove();
							runningCount++;
							runningRequests.add(peek);
							peek.post();

						}
						break;
					}
					case 2200: {
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
					}
					case 2100: {
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
					}
					case 2101:
					case 2102:
					case 2103:
					case 2104: {
						scheduleHandler.removeCallbacksAndMessages(null);
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
					}
					case 2201:
					case 2202:
					case 2203:
					case 2204: {
						scheduleHandler.removeCallbacksAndMessages(null);
						resultHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
					}

					default: {
						break;
					}
					}
				}

			}
		};
	}

	public void cancelAllRequests() {
		synchronized (lock) {
			cancelled = true;
			for (SpeakerRecognitionRequest req : runningRequests) {
				req.cancel();
			}
			pendingRequests.clear();
			// Quitting the looper discards queued messages, so late results from request threads
			// are no longer delivered.
			workerThread.quit();
		}
	}

	/**
	 * The request is created on the caller's thread, but slot decisions happen on the worker
	 * thread in arrival order; once cancelled, the call does nothing.
	 */
	public void newRequest(RequestParams params) {

		if (!cancelled) {
			SpeakerRecognitionRequest request = new SpeakerRecognitionRequest(context, params, scheduleHandler);
			scheduleHandler.obtainMessage(MSG_NEW_REQUEST, request).sendToTarget();
		}
	}

}
