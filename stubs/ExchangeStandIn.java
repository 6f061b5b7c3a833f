/*
 * A stand-in for an Exchange server's EWS endpoint, for running SendEmail here. It checks no
 * sign-in and keeps each message sent with a copy saved in <outbox>/<id>/: message.txt and
 * the attachments.
 * Start: java stubs/ExchangeStandIn.java <port> <outbox>
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.*;

public class ExchangeStandIn {
	// Messages by item id, each a map of file name to bytes; one thread serves all calls
	private static final Map<String, Map<String, byte[]>> drafts = new HashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			String op = find(request, "<m:(\\w+)"), id = find(request, "Id=\"(.*?)\""), reply = "";
			if (op.equals("CreateItem")) {
				id = "draft" + drafts.size();
				drafts.put(id, new HashMap<>(Map.of("message.txt", ("To: " + find(request, "<t:EmailAddress>(.*?)<")
						+ "\nSubject: " + find(request, "<t:Subject>(.*?)<") + "\n\n"
						+ find(request, "<t:Body[^>]*>(.*?)<")).getBytes("UTF-8"))));
				reply = "<m:Items><t:Message><t:ItemId Id=\"" + id + "\"/></t:Message></m:Items>";
			} else if (op.equals("CreateAttachment")) {
				drafts.get(id).put(find(request, "<t:Name>(.*?)<"),
						Base64.getMimeDecoder().decode(find(request, "<t:Content>(.*?)<")));
				reply = "<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"" + id + "a\" RootItemId=\"" + id
						+ "\"/></t:FileAttachment></m:Attachments>";
			} else if (request.contains("SaveItemToFolder=\"true\"")) {
				Path sent = Files.createDirectories(Path.of(args[1], id));
				for (Map.Entry<String, byte[]> file : drafts.get(id).entrySet())
					Files.write(sent.resolve(file.getKey()), file.getValue());
			}
			byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header/>"
					+ "<soap:Body><m:" + op + "Response xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/"
					+ "messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"><m:ResponseMessages>"
					+ "<m:" + op + "ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>"
					+ reply + "</m:" + op + "ResponseMessage></m:ResponseMessages></m:" + op + "Response></soap:Body>"
					+ "</soap:Envelope>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Listening on port " + server.getAddress().getPort());
	}

	/**
	 * Returns regex's first group in the request, XML's escapes undone, or "" when it is absent.
	 */
	private static String find(String request, String regex) {
		Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(request);
		return !matcher.find() ? "" : matcher.group(1).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
