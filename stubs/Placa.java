/*
 * Stand-in for the levelling platform's control board (a device, not rebuilt): it answers the
 * app's UDP requests as the app's code expects. It listens on port 5554 and replies to the
 * sender's address, port 6554, after a short pause (the app binds that port only after sending).
 *   "10,g,C" (g 11 to 14, a read)          -> "20,g+10,v1,...,vn" (5, 4, 3 and 4 values, 0 at start)
 *   "12,g,v1,...,vn,C" (a write)           -> stores the values, then replies as to a read
 *   "14,15,C" (the status poll)            -> "24,25,dir,esq"
 * Anything else gets no reply. dir and esq come from the arguments (0 0 when none) and from each
 * line "dir esq" on standard input. Run it with stubs/placa.sh, which gives it its own network.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class Placa {
    static final int[] TAMANHOS = {5, 4, 3, 4};
    static final String[][] grupos = new String[4][];
    static volatile String dir = "0", esq = "0";

    public static void main(String[] args) throws Exception {
        for (int g = 0; g < 4; g++) {
            grupos[g] = new String[TAMANHOS[g]];
            Arrays.fill(grupos[g], "0");
        }
        if (args.length == 2) {
            dir = args[0];
            esq = args[1];
        }
        DatagramSocket socket = new DatagramSocket(5554);
        Thread leitor = new Thread(() -> {
            try {
                BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
                for (String linha; (linha = entrada.readLine()) != null; ) {
                    String[] leituras = linha.trim().split("\\s+");
                    if (leituras.length == 2) {
                        dir = leituras[0];
                        esq = leituras[1];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        leitor.setDaemon(true);
        leitor.start();
        System.out.println("placa pronta");
        byte[] buf = new byte[64];
        while (true) {
            DatagramPacket pedido = new DatagramPacket(buf, buf.length);
            socket.receive(pedido);
            String resposta = responde(new String(pedido.getData(), 0, pedido.getLength()));
            if (resposta != null) {
                Thread.sleep(20);
                byte[] dados = resposta.getBytes();
                socket.send(new DatagramPacket(dados, dados.length, pedido.getAddress(), 6554));
            }
        }
    }

    static synchronized String responde(String pedido) {
        if (pedido.equals("14,15,C")) {
            return "24,25," + dir + "," + esq;
        }
        String[] campos = pedido.split(",");
        int g;
        try {
            g = Integer.parseInt(campos[1]) - 11;
        } catch (RuntimeException e) {
            return null;
        }
        if (g < 0 || g > 3 || !campos[campos.length - 1].equals("C")) {
            return null;
        }
        if (campos[0].equals("12") && campos.length == TAMANHOS[g] + 3) {
            grupos[g] = Arrays.copyOfRange(campos, 2, campos.length - 1);
        } else if (!campos[0].equals("10") || campos.length != 3) {
            return null;
        }
        return "20," + (g + 21) + "," + String.join(",", grupos[g]);
    }
}
