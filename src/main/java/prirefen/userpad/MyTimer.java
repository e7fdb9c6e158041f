/*
 * Background tick thread: while isRunningFlg is true it sleeps mInterval milliseconds, then
 * advances a set of elapsed-tick counters and posts message 8 to handler, whose receiver can read
 * the counters to time its own actions. isRunningFlg has to be set true before start(), otherwise
 * run returns at once; clearing it or interrupting the thread ends the loop.
 */
package prirefen.userpad;

import android.os.Handler;

public class MyTimer extends Thread {
	public Handler handler;
	public volatile boolean isRunningFlg = false; // 是否继续计时的标志
	public long mInterval = 100;

	public static long lastTime = System.currentTimeMillis();
	public static long countDown_lastTime = System.currentTimeMillis();
	public static long timely_task_lastTime = System.currentTimeMillis();

	public boolean backUpRunFlg = false;
	public boolean legUpRunFlg = false;
	public boolean footUpRunFlg = false;
	public boolean backDownRunFlg  = false;
	public boolean legDownRunFlg  = false;
	public boolean footDownRunFlg  = false;
	public boolean minuteCountDownRunFlg  = false;
	public int timeCount = 0;
	public int progress = 0;
	//用户多久没操作
	public int userOperationTimePast = 0;
	public int stopAndPauseWindowShow = 0;
	public int welcomeShow = 0;
	public int soundPlayPast = 0;
	public int voicePlayPast = 0;
	public int runningPast = 0;
	public int popTextShowPast = 0;
	public static int beepShortInterval = 1;
	public static int beepLongInterval = 10;
	public static int voiceInterval = 20;


	@Override
	public void run() {
		while (isRunningFlg) {
			try {
				sleep(mInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}

			// Counters only advance while a handler is attached.
			if (handler != null) {
				// Cycles 0 to 29, so at the default 100 ms it wraps every three seconds.
				timeCount = (timeCount + 1) % 30;
				//用户操作计时器叠加
				userOperationTimePast++;
				stopAndPauseWindowShow++;
				welcomeShow++;
				soundPlayPast++;
				voicePlayPast++;
				runningPast++;
				popTextShowPast++;
				// 发送定时消息（what = 8）
				handler.obtainMessage(8, -1, -1, null).sendToTarget();
			}
		}
	}
}
