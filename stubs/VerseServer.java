/*
 * Answers the app's HTTP requests from a local server that the JVM's proxy settings route them to,
 * choosing the reply by the request's host and path. Depending on the host, it replies with a JSON
 * answer carrying the day's or a random verse plus the settings map, with an XML or HTML passage
 * page looked up by reference, or with 404. The constructor loads the tab-separated data into
 * references and verses before start or startAsProxy opens the socket. Tests call todaysReference
 * and text to work out what the app should show.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the servers the app reaches and that can't be had here: the app's own verse server
 * (the host of R.string.server_verse_path) and the passage services UpdateService.GetVerse asks
 * (labs.bible.org, api.preachingcentral.com, mobile.biblegateway.com, m.blb.org). The app keeps
 * its URLs; the JVM's http.proxyHost/http.proxyPort point at this server, which answers by the
 * request's host and path.
 *
 * Its verse data, at the bottom, is the public-domain King James text of exactly the verses in
 * src/main/assets/books.csv; every translation gets the same English text. A passage it lacks
 * gets 404.
 *
 * Run: java stubs/VerseServer.java [port] [today=John 1:1] [version=2.0] [msg=...] [msg_id=...] [msg_btn=...] [msg_url=...]
 */
public class VerseServer {
	/**
	 * What the verse server says besides the verse: by default the app's own version and no
	 * message. "today" names the day's verse; left empty, the date picks it.
	 */
	public final Map<String, String> settings = new HashMap<>(Map.of("today", "", "version", "1.0", "version_msg", "", "msg", "", "msg_id", "", "msg_btn", "", "msg_url", ""));
	/** The verse last drawn at random, so that a caller can tell a random answer from the day's. */
	public volatile String drawn;
	private final Map<String, String[]> verses = new LinkedHashMap<>();
	private final List<String> references = new ArrayList<>();
	private final Random random = new Random();
	private HttpServer server;

	private static final String BLB_BOOKS = "Gen Exd Lev Num Deu Jos Jdg Rth 1Sa 2Sa 1Ki 2Ki 1Ch 2Ch Ezr Neh Est Job Psa Pro Ecc Sgs Isa Jer Lam Eze Dan Hsa Joe Amo Oba Jon Mic Nah Hab Zep Hag Zec Mal "
			+ "Mat Mar Luk Jhn Act Rom 1Cr 2Cr Gal Eph Phl Col 1Th 2Th 1Ti 2Ti Tts Phm Hbr Jam 1Pe 2Pe 1Jo 2Jo 3Jo Jud Rev";
	private static final String BOOKS = "Genesis|Exodus|Leviticus|Numbers|Deuteronomy|Joshua|Judges|Ruth|1 Samuel|2 Samuel|1 Kings|2 Kings|1 Chronicles|2 Chronicles|Ezra|Nehemiah|Esther|Job|Psalm|Proverbs|Ecclesiastes|Song of Solomon|Isaiah|Jeremiah|Lamentations|Ezekiel|Daniel|Hosea|Joel|Amos|Obadiah|Jonah|Micah|Nahum|Habakkuk|Zephaniah|Haggai|Zechariah|Malachi|"
			+ "Matthew|Mark|Luke|John|Acts|Romans|1 Corinthians|2 Corinthians|Galatians|Ephesians|Philippians|Colossians|1 Thessalonians|2 Thessalonians|1 Timothy|2 Timothy|Titus|Philemon|Hebrews|James|1 Peter|2 Peter|1 John|2 John|3 John|Jude|Revelation";

	public VerseServer() {
		for (String line : DATA.strip().split("\n")) {
			String[] fields = line.split("\t");
			references.add(fields[0]);
			verses.put(fields[0], fields);
		}
	}

	public static void main(String[] args) throws IOException {
		VerseServer server = new VerseServer();
		for (int i = 1; i < args.length; i++) {
			server.settings.put(args[i].split("=", 2)[0], args[i].split("=", 2)[1]);
		}
		System.out.println("verse server stand-in on port " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
	}

	/** Starts on the port (0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
		return server.getAddress().getPort();
	}

	/** Starts on a free port and points this JVM's HTTP proxy at it. */
	public static VerseServer startAsProxy() throws IOException {
		VerseServer server = new VerseServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		return server;
	}

	public void stop() {
		server.stop(0);
	}

	/** The reference the verse server gives for today, e.g. "John 1:1". */
	public String todaysReference() {
		if (!settings.get("today").isEmpty()) {
			return settings.get("today");
		}
		return references.get((int) Math.floorMod(LocalDate.now().toEpochDay(), (long) references.size()));
	}

	public String text(String reference) {
		return verses.get(reference)[1];
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		Map<String, String> query = query(uri.getRawQuery());
		String body = null, type = "text/html";
		if (host.equals("verses-app.example") && uri.getPath().equals("/votd.php")) {
			body = todaysVerse("random".equals(query.get("date")));
			type = "application/json";
		} else if ((host.equals("labs.bible.org") && uri.getPath().startsWith("/api")) || (host.equals("api.preachingcentral.com") && uri.getPath().equals("/bible.php"))) {
			String[] verse = verses.get(reference(query.get("passage")));
			if (verse != null) {
				body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><bible><item><bookname>" + verse[0].substring(0, verse[0].lastIndexOf(' ')) + "</bookname><text>" + escape(verse[1]) + "</text></item></bible>";
				type = "text/xml";
			}
		} else if (host.equals("mobile.biblegateway.com") && uri.getPath().startsWith("/passage")) {
			String[] verse = verses.get(reference(query.get("search")));
			if (verse != null) {
				body = "<html><head><meta property=\"og:description\" content=\"" + escape(verse[1]) + "\"/></head><body>" + escape(verse[1]) + "</body></html>";
			}
		} else if (host.equals("m.blb.org") && uri.getPath().equals("/verse.cfm")) {
			int book = List.of(BLB_BOOKS.split(" ")).indexOf(query.get("b"));
			String[] verse = book < 0 ? null : verses.get(BOOKS.split("\\|")[book] + " " + query.get("c") + ":" + query.get("v"));
			if (verse != null) {
				body = "<html><body><h1>" + verse[0] + "</h1><p>" + escape(verse[1]) + "</p></body></html>";
			}
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The verse server's answer: the day's verse (or one at random), with the settings. */
	private String todaysVerse(boolean atRandom) {
		String reference = atRandom ? references.get(random.nextInt(references.size())) : todaysReference();
		if (atRandom) {
			drawn = reference;
		}
		String[] verse = verses.get(reference);
		int colon = reference.lastIndexOf(':'), space = reference.lastIndexOf(' ');
		return "{\"DATE\":\"" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "\",\"BOOK\":\"" + reference.substring(0, space)
				+ "\",\"CHAPTER\":\"" + reference.substring(space + 1, colon) + "\",\"VERSE\":\"" + reference.substring(colon + 1)
				+ "\",\"DEVO1\":\"" + field(verse, 2) + "\",\"DEVO2\":\"" + field(verse, 3) + "\",\"VIDEO\":\"" + field(verse, 4)
				+ "\",\"version\":\"" + settings.get("version") + "\",\"version_msg\":\"" + json(settings.get("version_msg"))
				+ "\",\"msg\":\"" + encode(settings.get("msg")) + "\",\"msg_id\":\"" + json(settings.get("msg_id"))
				+ "\",\"msg_btn\":\"" + encode(settings.get("msg_btn")) + "\",\"msg_url\":\"" + json(settings.get("msg_url"))
				+ "\",\"Banner\":[],\"Offers\":[],\"Random\":{\"ENABLED\":true,\"LIMIT\":10},\"MainAd\":{\"reload\":false,\"ids\":[],\"keys\":[]}}";
	}

	/** "Psalms 1:2" and "Psalm 1:2" both name the data's "Psalm 1:2". */
	private static String reference(String passage) {
		return passage == null ? "" : passage.trim().replaceAll("\\s+", " ").replaceFirst("^Psalms ", "Psalm ");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static String field(String[] verse, int index) {
		return verse.length > index ? verse[index] : "";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** The app URL-decodes the message and its button text. */
	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/** Reference, King James text, then devotional links and a video id where a verse has them. */
	private static final String DATA = """
Psalm 1:1	Blessed is the man that walketh not in the counsel of the ungodly, nor standeth in the way of sinners, nor sitteth in the seat of the scornful.	http://verses-app.example/devotional/psalm-1	http://verses-app.example/devotional/psalm-1-study	psalm-1
Psalm 1:2	But his delight is in the law of the LORD; and in his law doth he meditate day and night.
Psalm 1:3	And he shall be like a tree planted by the rivers of water, that bringeth forth his fruit in his season; his leaf also shall not wither; and whatsoever he doeth shall prosper.
Psalm 1:4	The ungodly are not so: but are like the chaff which the wind driveth away.
Psalm 1:5	Therefore the ungodly shall not stand in the judgment, nor sinners in the congregation of the righteous.
Psalm 1:6	For the LORD knoweth the way of the righteous: but the way of the ungodly shall perish.
Psalm 2:1	Why do the heathen rage, and the people imagine a vain thing?
Psalm 2:2	The kings of the earth set themselves, and the rulers take counsel together, against the LORD, and against his anointed, saying,
Psalm 2:3	Let us break their bands asunder, and cast away their cords from us.
Psalm 2:4	He that sitteth in the heavens shall laugh: the Lord shall have them in derision.
Psalm 2:5	Then shall he speak unto them in his wrath, and vex them in his sore displeasure.
Psalm 2:6	Yet have I set my king upon my holy hill of Zion.
Psalm 2:7	I will declare the decree: the LORD hath said unto me, Thou art my Son; this day have I begotten thee.
Psalm 2:8	Ask of me, and I shall give thee the heathen for thine inheritance, and the uttermost parts of the earth for thy possession.
Psalm 2:9	Thou shalt break them with a rod of iron; thou shalt dash them in pieces like a potter's vessel.
Psalm 2:10	Be wise now therefore, O ye kings: be instructed, ye judges of the earth.
Psalm 2:11	Serve the LORD with fear, and rejoice with trembling.
Psalm 2:12	Kiss the Son, lest he be angry, and ye perish from the way, when his wrath is kindled but a little. Blessed are all they that put their trust in him.
John 1:1	In the beginning was the Word, and the Word was with God, and the Word was God.	http://verses-app.example/devotional/john-1	http://verses-app.example/devotional/john-1-study	john-1
John 1:2	The same was in the beginning with God.
John 1:3	All things were made by him; and without him was not any thing made that was made.
John 1:4	In him was life; and the life was the light of men.
John 1:5	And the light shineth in darkness; and the darkness comprehended it not.	http://verses-app.example/devotional/light
John 1:6	There was a man sent from God, whose name was John.
John 1:7	The same came for a witness, to bear witness of the Light, that all men through him might believe.
John 1:8	He was not that Light, but was sent to bear witness of that Light.
John 1:9	That was the true Light, which lighteth every man that cometh into the world.
John 1:10	He was in the world, and the world was made by him, and the world knew him not.
John 1:11	He came unto his own, and his own received him not.
John 1:12	But as many as received him, to them gave he power to become the sons of God, even to them that believe on his name:
John 1:13	Which were born, not of blood, nor of the will of the flesh, nor of the will of man, but of God.
John 1:14	And the Word was made flesh, and dwelt among us, (and we beheld his glory, the glory as of the only begotten of the Father,) full of grace and truth.	http://verses-app.example/devotional/john-1-14		word-made-flesh
John 1:15	John bare witness of him, and cried, saying, This was he of whom I spake, He that cometh after me is preferred before me: for he was before me.
John 1:16	And of his fulness have all we received, and grace for grace.
John 1:17	For the law was given by Moses, but grace and truth came by Jesus Christ.
John 1:18	No man hath seen God at any time; the only begotten Son, which is in the bosom of the Father, he hath declared him.
John 1:19	And this is the record of John, when the Jews sent priests and Levites from Jerusalem to ask him, Who art thou?
John 1:20	And he confessed, and denied not; but confessed, I am not the Christ.
John 1:21	And they asked him, What then? Art thou Elias? And he saith, I am not. Art thou that prophet? And he answered, No.
John 1:22	Then said they unto him, Who art thou? that we may give an answer to them that sent us. What sayest thou of thyself?
John 1:23	He said, I am the voice of one crying in the wilderness, Make straight the way of the Lord, as said the prophet Esaias.
John 1:24	And they which were sent were of the Pharisees.
John 1:25	And they asked him, and said unto him, Why baptizest thou then, if thou be not that Christ, nor Elias, neither that prophet?
John 1:26	John answered them, saying, I baptize with water: but there standeth one among you, whom ye know not;
John 1:27	He it is, who coming after me is preferred before me, whose shoe's latchet I am not worthy to unloose.
John 1:28	These things were done in Bethabara beyond Jordan, where John was baptizing.
John 1:29	The next day John seeth Jesus coming unto him, and saith, Behold the Lamb of God, which taketh away the sin of the world.
John 1:30	This is he of whom I said, After me cometh a man which is preferred before me: for he was before me.
John 1:31	And I knew him not: but that he should be made manifest to Israel, therefore am I come baptizing with water.
John 1:32	And John bare record, saying, I saw the Spirit descending from heaven like a dove, and it abode upon him.
John 1:33	And I knew him not: but he that sent me to baptize with water, the same said unto me, Upon whom thou shalt see the Spirit descending, and remaining on him, the same is he which baptizeth with the Holy Ghost.
John 1:34	And I saw, and bare record that this is the Son of God.
John 1:35	Again the next day after John stood, and two of his disciples;
John 1:36	And looking upon Jesus as he walked, he saith, Behold the Lamb of God!
John 1:37	And the two disciples heard him speak, and they followed Jesus.
John 1:38	Then Jesus turned, and saw them following, and saith unto them, What seek ye? They said unto him, Rabbi, (which is to say, being interpreted, Master,) where dwellest thou?
John 1:39	He saith unto them, Come and see. They came and saw where he dwelt, and abode with him that day: for it was about the tenth hour.
John 1:40	One of the two which heard John speak, and followed him, was Andrew, Simon Peter's brother.
John 1:41	He first findeth his own brother Simon, and saith unto him, We have found the Messias, which is, being interpreted, the Christ.
John 1:42	And he brought him to Jesus. And when Jesus beheld him, he said, Thou art Simon the son of Jona: thou shalt be called Cephas, which is by interpretation, A stone.
John 1:43	The day following Jesus would go forth into Galilee, and findeth Philip, and saith unto him, Follow me.
John 1:44	Now Philip was of Bethsaida, the city of Andrew and Peter.
John 1:45	Philip findeth Nathanael, and saith unto him, We have found him, of whom Moses in the law, and the prophets, did write, Jesus of Nazareth, the son of Joseph.
John 1:46	And Nathanael said unto him, Can there any good thing come out of Nazareth? Philip saith unto him, Come and see.
John 1:47	Jesus saw Nathanael coming to him, and saith of him, Behold an Israelite indeed, in whom is no guile!
John 1:48	Nathanael saith unto him, Whence knowest thou me? Jesus answered and said unto him, Before that Philip called thee, when thou wast under the fig tree, I saw thee.
John 1:49	Nathanael answered and saith unto him, Rabbi, thou art the Son of God; thou art the King of Israel.
John 1:50	Jesus answered and said unto him, Because I said unto thee, I saw thee under the fig tree, believest thou? thou shalt see greater things than these.
John 1:51	And he saith unto him, Verily, verily, I say unto you, Hereafter ye shall see heaven open, and the angels of God ascending and descending upon the Son of man.
1 John 1:1	That which was from the beginning, which we have heard, which we have seen with our eyes, which we have looked upon, and our hands have handled, of the Word of life;
1 John 1:2	(For the life was manifested, and we have seen it, and bear witness, and shew unto you that eternal life, which was with the Father, and was manifested unto us;)
1 John 1:3	That which we have seen and heard declare we unto you, that ye also may have fellowship with us: and truly our fellowship is with the Father, and with his Son Jesus Christ.
1 John 1:4	And these things write we unto you, that your joy may be full.
1 John 1:5	This then is the message which we have heard of him, and declare unto you, that God is light, and in him is no darkness at all.
1 John 1:6	If we say that we have fellowship with him, and walk in darkness, we lie, and do not the truth:
1 John 1:7	But if we walk in the light, as he is in the light, we have fellowship one with another, and the blood of Jesus Christ his Son cleanseth us from all sin.
1 John 1:8	If we say that we have no sin, we deceive ourselves, and the truth is not in us.
1 John 1:9	If we confess our sins, he is faithful and just to forgive us our sins, and to cleanse us from all unrighteousness.	http://verses-app.example/devotional/forgiveness
1 John 1:10	If we say that we have not sinned, we make him a liar, and his word is not in us.
""";
}
