// Stand-in for the experiment's web server, cgi.example, which can't be had here.
// It takes the posts of LeafPostResults (TO_NET) to /cgi-bin/results.cgi and serves the
// files that load the applet. Run: java stubs/ResultsCgi.java <port> <resultsfile> [file ...]
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ResultsCgi
{
	public static void main(String[] args) throws Exception
	{
		File results = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);

		// appends each posted block in the layout of the local results file; the reply's
		// last line, the file's length before the append, is the subject id
		server.createContext("/cgi-bin/results.cgi", ex -> {
			byte[] block = ex.getRequestBody().readAllBytes();
			String id;
			synchronized (results)
			{
				id = String.valueOf(results.length());
				FileOutputStream out = new FileOutputStream(results, true);
				out.write('\n');
				out.write(block);
				out.write(new StringBuffer("SENDBACK ").append(id).append("\n\n").toString().getBytes());
				out.close();
			}
			byte[] reply = new StringBuffer(id).append("\n").toString().getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});

		// GET and HEAD of the files that load the applet: the JNLP and the jar
		for (int i = 2; i < args.length; i++)
		{
			File f = new File(args[i]);
			server.createContext("/" + f.getName(), ex -> {
				byte[] body = Files.readAllBytes(f.toPath());
				ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".jnlp") ? "application/x-java-jnlp-file" : "application/java-archive");
				boolean head = ex.getRequestMethod().equals("HEAD");
				ex.sendResponseHeaders(200, head ? -1 : body.length);
				if (!head)
					ex.getResponseBody().write(body);
				ex.close();
			});
		}
		server.start();
		System.out.println(new StringBuffer("Results to ").append(results.getPath()).append(", port ").append(args[0]).toString());
	}
}
