/*
 * Sends a binary file over a BluetoothChatService using XMODEM-style framing with CRC and 128-byte
 * payloads. init reads the whole file up front into 133-byte packets and records which packet met
 * end of file. startProgram then runs a worker thread whose state machine sends a start byte,
 * waits for 0x43, sends each packet until it gets ACK, and ends with EOT. The worker thread and
 * cancelProgram share downloadStep, sequenceNumber and downloadProgramIsRun. Errors go out as
 * numeric codes through mHandler, so mHandler must be set before init or startProgram is called.
 */
package prirefen.userpad;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ProgramManager {


    /**
     * Current state of the worker loop: 0 sends the start byte, 1 waits for 0x43, 2 picks a
     * packet, 3 sends it, 4 waits for its reply, 5 sends EOT, 6 waits for the EOT reply, 7 stops.
     */
    public int downloadStep = 0;

    public static final byte XMODEM_SOH = 0x01;
    public static final byte XMODEM_EOT = 0x04;
    public static final byte XMODEM_ACK = 0x06;
    public static final byte XMODEM_NAK = 0x15;
    public static final byte XMODEM_CAN = 0x18;
    public static final byte XMODEM_NCG = 0x43;

    /**
     * Zero-based index into fileBuffer of the packet in flight; each ACK advances it, and
     * getProgress reads it.
     */
    private int sequenceNumber = 0;
    private int TotleSequenceNumber = 0;
    private byte[] data;

    private boolean receivedError = false;
    public boolean success = false;
    private File binFile;
    private static ProgramManager instance;
    public Handler mHandler;

    public BluetoothChatService chatService;
    public boolean downloadProgramIsRun = false;
    private boolean flag_init = false;
    public static final int XMODEM_DATA_SIZE = 128;
    /**
     * 133 bytes: SOH, sequence byte, its complement, 128 data bytes and two CRC bytes.
     */
    public static final int PACKET_SIZE = (XMODEM_DATA_SIZE + 5);
    public static final int MESSAGE_WRITE = 3;

    //Test
    private long timeINT1 = 0;
    private long timeINT2 = 0;
    private long timeSum = 0;
    private long timeCount = 0;


    public static ProgramManager getInstance() {
        if (instance == null) {
            instance = new ProgramManager();
        }
        return instance;
    }


    /**
     * Returns false with code 3 unless the last init succeeded; otherwise it starts the worker
     * thread and returns at once, and the outcome later shows in success.
     */
    public boolean startProgram() {
        downloadStep = 0;
        sequenceNumber = 0;
        receivedError = false;
        success = false;
        sendEOT = false;

        if (flag_init == false) {
            errorCode = 3;
            Message msg = mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, errorCode + "");
            msg.sendToTarget();
            Log.d("d", "errorCode:" + errorCode);
            return false;
        }
        downloadProgramIsRun = true;

        chatService.isProgramming = true;

        Thread programmingThread = new Thread() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage(MESSAGE_WRITE, -1, -1,"run");
                msg.sendToTarget();
                Log.d("d", "run");

                byteIndexTable = new byte[256];
                for (int i = 0; i < byteIndexTable.length; i++) {
                    byteIndexTable[i] = (byte) (i);
                }

                // Drops any reply bytes already pending, then gives the receiver one second before
                // the start byte.
                clearReadBlock();
                try {
                    sleep(1000);
                } catch (InterruptedException e) {

                }

                while (downloadProgramIsRun && receivedError == false) {
                    Log.d("d", downloadStep + "");
                    switch (downloadStep) {
                        case 0:
                            sendStartRequest();
                            downloadStep++;
                            break;
                        case 1:
                            // Each loop pass polls once, so the loop stays in this step until the
                            // receiver answers 0x43.
                            if (isNcgReceived()) {
                                downloadStep++;
                            }
                            break;
                        case 2:
                            // emptyPacketIndex names a packet that holds no file data because EOF
                            // came on its first read. That packet is never sent; the transfer goes
                            // straight to EOT. For an empty file it is 1, so no data packet goes
                            // out at all.
                            if (emptyPacketIndex != sequenceNumber + 1) {
                                try {
                                    // Packet numbers start at 1 in init, so sequence number 0
                                    // reads the packet numbered 1.
                                    data = fileBuffer.get(sequenceNumber);
                                } catch (Exception e) {
                                    errorCode = 8;
                                }
                                downloadStep++;
                            } else {
                                downloadStep = 5;
                            }
                            break;
                        case 3:

                            sendPacket(data);

                            downloadStep++;
                            break;
                        case 4:
                            float timeAvg = 0;
                            if (timeCount != 0) {
                                // timeSum / timeCount is long division, so the average is
                                // truncated before it becomes a float.
                                timeAvg = timeSum / timeCount;
                            }
                            Log.d("d", "等待ACK" + sequenceNumber + " last time " + timeINT2 + " avr:" + timeAvg);
                            timeINT1 = System.currentTimeMillis();

                            // timeINT2 still holds the previous wait here, so the running sum lags
                            // one packet behind.
                            timeSum += timeINT2;
                            timeCount++;

                            int ackCode = getAck();
                            if (ackCode == XMODEM_ACK) {
                                // Example with a 256-byte file: packet 3 meets EOF on its first
                                // read, so fileEndIndex and emptyPacketIndex are both 3. After
                                // packet 2 is ACKed (sequenceNumber 1), 3 != 2, so step 2 runs
                                // with sequenceNumber 2, matches emptyPacketIndex and jumps to
                                // EOT.
                                if (checkFileEnd()) {
                                    downloadStep++;
                                } else {
                                    downloadStep = 2;
                                }
                                sequenceNumber++;
                            } else if (ackCode == XMODEM_NAK) {
                                //Try to resend data
                                downloadStep = 3;
                            } else {
                                // Any other reply byte ends the loop with success still false.
                                downloadStep = 7;
                            }

                            timeINT2 = System.currentTimeMillis() - timeINT1;

                            break;
                        case 5:
                            sendEOT();
                            downloadStep++;
                            break;
                        case 6:
                            // As for a packet: NAK resends the EOT, and any other reply ends the
                            // loop without success.
                            int eotAckCode = getAck();
                            if (eotAckCode == XMODEM_ACK) {
                                // After the EOT is acknowledged, one more single byte goes out
                                // through sendDataForXmodem.
                                sendFinish();
                                downloadStep++;
                                success = true;
                            } else if (eotAckCode == XMODEM_NAK) {
                                downloadStep = 5;
                            } else {
                                downloadStep = 7;
                            }
                            break;

                        case 7:
                            downloadProgramIsRun = false;
                            break;

                        default:
                            downloadStep = 0;
                            break;
                    }
                }
                // Only cancelProgram sets this, and startProgram clears it, so a cancelled transfer
                // still sends one EOT to the receiver.
                if (sendEOT)
                    sendEOT();
                chatService.isProgramming = false;
                downloadProgramIsRun = false;
            }       //End run

        };
        programmingThread.start();
        return true;

    }


    /**
     * Stops the worker loop at its next check. If it was running, the thread sends one EOT after
     * leaving the loop. isProgramming is cleared here at once.
     */
    public void cancelProgram() {

        if (downloadProgramIsRun) {
            sendEOT = true;
            downloadProgramIsRun = false;
        }

        if (chatService != null) {
            chatService.isProgramming = false;
        }
        downloadProgramIsRun = false;
    }

    private boolean sendEOT = false;

    /**
     * EOT goes out as a full packet-sized array with EOT first and zeros after it.
     */
    private void sendEOT() {
        byte[] sendText = new byte[PACKET_SIZE];
        sendText[0] = XMODEM_EOT;
        sendPacket(sendText);
    }

    private void sendFinish() {
        byte[] otherBuff = new byte[1];
        otherBuff[0] = 'b';
        chatService.sendDataForXmodem(otherBuff);
    }

    /**
     * True when the packet just acknowledged is the one during whose read EOF came. With a
     * 300-byte file, fileEndIndex is 3, so the check is true after ACK at sequenceNumber 2.
     */
    private boolean checkFileEnd() {
        return (fileEndIndex == sequenceNumber + 1);
    }


//Creates a packet.
    private byte[] packetData(int sequence) {

        byte[] buffer = new byte[PACKET_SIZE];
        buffer[0] = XMODEM_SOH;
        // The sequence byte wraps modulo 256 and the next byte is its complement: packet 257 gives
        // 1 and 254.
        int packet_seq_num = sequence % 256;
        buffer[1] = (byte) (packet_seq_num);
        buffer[2] = (byte) (255 - packet_seq_num);
        int i = 3;
        for (i = 3; i < (XMODEM_DATA_SIZE + 3); i++) {
            try {
                int curByte = inputStream.read();
                if (curByte == -1) {
                    fileEndIndex = sequence;
                    isFileEnd = true;
                    break;
                } else {
                    buffer[i] = (byte) (curByte);
                }
            } catch (IOException e) {
                errorCode = 2;
                Message msg = mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, errorCode + "");
                msg.sendToTarget();
                Log.d("d", "errorCode:" + errorCode);
            }
        }
        // i still at 3 means EOF came on the first read, so the packet carries no file data.
        if (i == 3) {
            emptyPacketIndex = sequence;
        }
        // Pads the rest of the data area with 0x1A; after 44 bytes, positions 47 to 130 are
        // padded.
        for (; i < XMODEM_DATA_SIZE + 3; i++) {
            buffer[i] = (byte) 0x1a;
        }
        int CRCCode = CRC_calc(buffer);


        // CRC goes in high byte first, at positions 131 and 132.
        buffer[XMODEM_DATA_SIZE + 3] = (byte) ((CRCCode & 0xff00) >> 8);
        buffer[XMODEM_DATA_SIZE + 4] = (byte) (CRCCode & 0x00ff);


        return buffer;
    }


    //Calculates crc16_ccitt
    public int CRC_calc(byte[] dataPackageByte) {
        int crc;
        int nextData;
        int i;
        crc = 0;
        try {
            for (i = 3; i < XMODEM_DATA_SIZE + 3; i++) {

                crc = ((crc << 8) | (crc >> 8)) & 0xffff;
                nextData = ((dataPackageByte[i] & 0xff) ^ crc) & 0xffff;
                nextData ^= (nextData & 0xff) >> 4;
                nextData &= 0xffff;
                nextData ^= (nextData << 12) & 0xffff;
                nextData &= 0xffff;
                nextData ^= ((nextData & 0xff) << 5) & 0xffff;
                nextData &= 0xffff;
                crc = nextData;
            }
        } catch (Exception e) {

        }

        return crc;
    }

    private ArrayList<byte[]> fileBuffer;
    private int fileEndIndex = 0;
    private int emptyPacketIndex = 0;
    private boolean isFileEnd = false;
    private BufferedInputStream inputStream;
    private static byte[] byteIndexTable;

    /**
     * Codes set in this class: 1 open or read failure, 2 stream read error, 3 start without a
     * successful init, 4 null argument, 8 packet missing from fileBuffer.
     */
    public int errorCode = 0;

    /*
    * store program
    *
    * */
    public void init(File theBinFile, BluetoothChatService theChatService) {
        // A failed init leaves no earlier file for startProgram to send.
        flag_init = false;
        if (theBinFile == null || theChatService == null) {
            errorCode = 4;
            Message msg = mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, errorCode + "");
            msg.sendToTarget();
            Log.d("d", "errorCode:" + errorCode);
            return;
        }
        setBinFile(theBinFile);
        chatService = theChatService;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(binFile));
            int nextIndex = 0;
            isFileEnd = false;
            emptyPacketIndex = 0;
            errorCode = 0;
            fileBuffer = new ArrayList<byte[]>();
            // Stops once packetData reports EOF or a read error.
            while ((isFileEnd == false)&& errorCode !=2 ) {
                fileBuffer.add(packetData(++nextIndex));
            }

            TotleSequenceNumber = fileBuffer.size();
            Log.d("d", "TotleSequenceNumber:" + TotleSequenceNumber + " isFileEnd:" + fileEndIndex);

            inputStream.close();
        } catch (Exception e) {
            // Any exception here, including failing to open the file, reports code 1 with the file
            // path and leaves flag_init false.
            errorCode = 1;
            Message msg = mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, errorCode + binFile.getAbsolutePath());
            msg.sendToTarget();
            Log.d("d", "errorCode:" + errorCode);
            return;
        }

        // A read error (code 2) leaves the file incomplete, so startProgram refuses it.
        flag_init = errorCode != 2;


    }



    private void setBinFile(File theBinFile) {
        binFile = theBinFile;
    }

    /**
     * Integer percent of packets acknowledged; for a 300-byte file with 3 packets, after 2 ACKs it
     * is 100*2/3 = 66.
     */
    public int getProgress() {
        return 100 * sequenceNumber / TotleSequenceNumber;
    }


    private void sendStartRequest() {
        byte[] sendText = new byte[1];
        sendText[0] = 'u';
        chatService.sendDataForXmodem(sendText);
    }


    private boolean isNcgReceived() {
        // Reads one value from the chat service per call and compares it with 0x43.
        return (chatService.getReceivedData() == XMODEM_NCG);
    }


    private void sendPacket(byte[] sendText) {
        Log.d("data", "B sendData " + sendText[0]);
        chatService.sendDataForXmodem(sendText);
    }


    /**
     * Returns the next value from the chat service; startProgram reads ACK and NAK from it and
     * treats any other value as failure.
     */
    private int getAck() {
        return chatService.getReceivedData();
    }


    public void clearReadBlock() {
        chatService.clearReadBlock();
    }

}
