// Plain stand-in for the game's ranking server. It is NOT the real server: it only
// decodes the ranking upload the client sends, keeps it, and answers with the rank.
// Run: java stubs/RankingServer.java [port] [ranking-file]   (defaults: 15121, ranking.txt)

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RankingServer {
    static final int CMD_RANKING = 109;      // byte 2 of every request
    static final int UPLOAD_LENGTH = 134;    // stepPhase case 1, sub-command 0, byte 81 == 0

    /** One uploaded record; the latest upload of the same id/phone/nickname replaces the older one. */
    static final class Entry {
        String key;
        int total;
    }

    static final List<Entry> ranking = new ArrayList<Entry>();
    static String rankingFile = "ranking.txt";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 15121;
        if (args.length > 1) rankingFile = args[1];
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("ranking stand-in listening on 127.0.0.1:" + port + ", file " + rankingFile);
        while (true) {
            final Socket socket = server.accept();
            new Thread(new Runnable() {
                public void run() { serve(socket); }
            }).start();
        }
    }

    /** Reads [u16 BE length counting itself][length-2 bytes] packets until the client closes. */
    static void serve(Socket socket) {
        String peer = String.valueOf(socket.getRemoteSocketAddress());
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int len;
                try {
                    len = in.readUnsignedShort();
                } catch (EOFException closed) {
                    break;
                }
                if (len < 2) {
                    System.out.println(peer + ": bad length " + len + ", closing");
                    break;
                }
                byte[] p = new byte[len];
                p[0] = (byte) (len >> 8);
                p[1] = (byte) len;
                in.readFully(p, 2, len - 2);
                int cmd = len > 2 ? p[2] & 0xFF : -1;
                if (cmd != CMD_RANKING) {
                    System.out.println(peer + ": ignored packet, length " + len + ", command " + cmd);
                } else if (len != UPLOAD_LENGTH || p[3] != 0 || p[81] != 0) {
                    // The client also has a 108-byte message variant and an 18-byte
                    // sub-command 4 variant; this stand-in only keeps ranking uploads.
                    System.out.println(peer + ": ignored command 109 variant, length " + len
                            + ", sub-command " + (len > 3 ? p[3] & 0xFF : -1));
                } else {
                    int[] rankAndCount = upload(p);
                    // Reply: [00 08][109][0][rank u16 BE][players u16 BE]
                    out.write(new byte[] { 0, 8, (byte) CMD_RANKING, 0,
                            (byte) (rankAndCount[0] >> 8), (byte) rankAndCount[0],
                            (byte) (rankAndCount[1] >> 8), (byte) rankAndCount[1] });
                    out.flush();
                }
            }
        } catch (IOException e) {
            System.out.println(peer + ": " + e);
        } finally {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    /** Decodes a 134-byte upload, stores it, logs it; returns {rank, number of players}. */
    static int[] upload(byte[] p) throws IOException {
        String host = text(p, 7, 31);
        int relayPort = u16(p, 38);
        String version = text(p, 41, 8);
        String phone = text(p, 49, 16);
        long id = (long) (p[77] & 0xFF) << 24 | (p[78] & 0xFF) << 16 | (p[79] & 0xFF) << 8 | (p[80] & 0xFF);
        String nickname = text(p, 82, 8);
        String field = text(p, 90, 10);
        StringBuilder scores = new StringBuilder();
        StringBuilder records = new StringBuilder();
        int total = 0;
        for (int i = 0; i < 10; i++) {
            int score = u16(p, 100 + 2 * i);   // best[i]/10 + best[10+i]/10 on the client
            total += score;
            scores.append(i == 0 ? "" : ",").append(score);
            records.append(i == 0 ? "" : ",").append(String.format("%02x", p[120 + i] & 0xFF));
        }
        int coins = (short) u16(p, 130);       // client caps at 32000 and can subtract, so signed
        int characters = u16(p, 132);

        int rank, count;
        synchronized (ranking) {
            Entry entry = null;
            String key = id + "|" + phone + "|" + nickname;
            for (Entry e : ranking) if (e.key.equals(key)) entry = e;
            if (entry == null) {
                entry = new Entry();
                entry.key = key;
                ranking.add(entry);
            }
            entry.total = total;
            rank = 1;
            for (Entry e : ranking) if (e.total > total) rank++;
            count = ranking.size();

            String line = "upload nickname=\"" + nickname + "\" phone=\"" + phone + "\" id=" + id
                    + " coins=" + coins + " characters=0x" + String.format("%04x", characters)
                    + " scores=[" + scores + "] total=" + total + " records=[" + records + "]"
                    + " field=\"" + field + "\" version=\"" + version + "\" host=\"" + host + "\""
                    + " relayPort=" + relayPort + " rank=" + rank + "/" + count;
            System.out.println(line);
            PrintWriter file = new PrintWriter(new FileWriter(rankingFile, true));
            try { file.println(line); } finally { file.close(); }
        }
        return new int[] { Math.min(rank, 0xFFFF), Math.min(count, 0xFFFF) };
    }

    static int u16(byte[] p, int off) {
        return (p[off] & 0xFF) << 8 | (p[off + 1] & 0xFF);
    }

    /** Zero-terminated Latin-1 string inside a fixed field; control bytes and quotes escaped. */
    static String text(byte[] p, int off, int max) {
        StringBuilder s = new StringBuilder();
        for (int i = off; i < off + max && p[i] != 0; i++) {
            int c = p[i] & 0xFF;
            if (c < 0x20 || (c >= 0x7F && c < 0xA0) || c == '"' || c == '\\') s.append(String.format("\\x%02x", c));
            else s.append((char) c);
        }
        return s.toString();
    }
}
