package stubs.server;

// Stand-in for the dispatch back-end that the app's services call (servico/, CoreCommJ): a plain HTTP server on
// 127.0.0.1 that keeps its state in memory, seeded from servidor.json, and answers in the envelope the app's Gson reads.
// On maps/api/geocode/json it also stands in for the geocoding web service, from the places seeded in servidor.json.

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorDespacho {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Object LOCK = new Object();
	private static final Map<String, byte[]> fotos = new HashMap<>();
	private static final Random random = new Random();
	private static final String[] ZONAS = {"areas", "pontos", "filas"};
	private static final JsonObject SEM_TAXISTA = erro("Taxista não encontrado."), INVALIDA = erro("Solicitação inválida.");
	private static HttpServer server;
	private static ExecutorService executor;
	private static JsonObject db;
	private static int porta, eventos;

	private static class Pedido extends HashMap<String, String> {
		byte[] foto;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Servidor de despacho (stand-in) em http://127.0.0.1:" + porta + "/");
	}

	/** Starts with the seed state on 127.0.0.1 (port 0: any free one); returns the port. */
	public static int start(int port) throws IOException {
		synchronized (LOCK) {
			db = JsonParser.parseReader(new InputStreamReader(ServidorDespacho.class.getResourceAsStream("/servidor.json"), UTF_8)).getAsJsonObject();
			fotos.clear();
			eventos = 0;
			for (JsonObject t : lista(arr("taxistas")))
				for (String k : new String[]{"filtros_solicitacao", "filtros_pagamento"}) if (!t.has(k)) t.add(k, obj("filtros").get(k).deepCopy());
			for (JsonObject s : lista(arr("solicitacoes"))) {
				padrao(s, "data_hora_solicitacao", agora());
				if (String.valueOf(str(s, "data")).startsWith("+")) s.addProperty("data", LocalDate.now().plusDays(Integer.parseInt(str(s, "data").substring(1))).toString());
				if ("G".equals(str(s, "status"))) oferecer(s);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor = Executors.newCachedThreadPool());
		server.createContext("/", ServidorDespacho::atender);
		server.start();
		return porta = server.getAddress().getPort();
	}

	public static void stop() {
		if (server != null) server.stop(0);
		if (executor != null) executor.shutdownNow();
		server = null;
	}

	// What other parties do (the passenger app, the central); also served under stub/

	/** A passenger asks for a ride, given as the ride's fields (see servidor.json; data + hora: scheduled; status D + area_id: pending). */
	public static String novaSolicitacao(Map<String, String> dados) {
		synchronized (LOCK) {
			JsonObject s = new JsonObject();
			dados.forEach(s::addProperty);
			s.addProperty("id", novoId("solicitacoes"));
			padrao(s, "data_hora_solicitacao", agora());
			padrao(s, "tipo_pagamento", "D");
			padrao(s, "solicitacao_via_app", "true");
			padrao(s, "nome_cidade_partida", str(cfg(), "nome_cidade"));
			padrao(s, "status", s.has("data") ? "D" : "G");
			if ("G".equals(str(s, "status"))) oferecer(s);
			arr("solicitacoes").add(s);
			return str(s, "id");
		}
	}

	public static boolean cancelarPeloCliente(String id, String motivoId) {
		synchronized (LOCK) {
			JsonObject s = corrida(id);
			if (s == null || "F".equals(str(s, "status")) || "C".equals(str(s, "status"))) return false;
			s.addProperty("motivo_cancelamento_id", motivoId != null ? motivoId : str(lista(arr("motivos_cliente")).get(0), "id"));
			s.addProperty("cancelada_pelo_cliente", true);
			encerrar(s, "C");
			return true;
		}
	}

	/** The passenger marks in his app that he is on board (trip event P). */
	public static boolean passageiroEmbarcou(String id) {
		synchronized (LOCK) {
			JsonObject s = corrida(id);
			if (s == null || !ativa(s)) return false;
			registrar(s, "P", null, null);
			return true;
		}
	}

	/** A message from the central or the passenger: conversa_id or solicitacao_id, texto, au, tu. Returns its sq. */
	public static String enviarMensagem(Map<String, String> m) {
		synchronized (LOCK) {
			JsonObject c = m.get("conversa_id") != null ? achar(arr("conversas"), m.get("conversa_id")) : conversaDaCorrida(m.get("solicitacao_id"));
			if (c == null) return null;
			return str(novaMensagem(c, m.get("texto"), m.getOrDefault("tu", "S".equals(str(c, "tipo")) ? "2" : "1"), m.getOrDefault("au", "Central"), null), "sq");
		}
	}

	/** A copy of the whole state: drivers, rides, conversations, e-mails sent, panic alerts. */
	public static JsonObject estado() {
		synchronized (LOCK) {
			return db.deepCopy();
		}
	}

	private static void atender(HttpExchange ex) throws IOException {
		String caminho = ex.getRequestURI().getPath().replaceAll("^/+|/+$", ""), tipo = "application/json; charset=utf-8";
		byte[] corpo;
		int codigo = 200;
		try {
			Pedido p = parametros(ex);
			synchronized (LOCK) { // answers may hold live state: written out under the lock
				Object r = rota(caminho, p);
				if (r == null) {
					codigo = 404;
					r = erro("Serviço inexistente: " + caminho);
				}
				if (r instanceof byte[]) tipo = "image/jpeg";
				if (r instanceof String) tipo = "text/html; charset=utf-8";
				corpo = r instanceof byte[] ? (byte[]) r : (r instanceof String ? (String) r : GSON.toJson((JsonElement) r)).getBytes(UTF_8);
			}
		} catch (Exception e) {
			corpo = GSON.toJson(erro("Erro no servidor: " + e)).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, corpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(corpo);
		}
	}

	private static Pedido parametros(HttpExchange ex) throws IOException {
		Pedido p = new Pedido();
		form(ex.getRequestURI().getRawQuery(), p, false); // loopj URL-encodes the query
		byte[] b = ex.getRequestBody().readAllBytes();
		String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (tipo.startsWith("application/x-www-form-urlencoded")) form(new String(b, UTF_8), p, false);
		if (!tipo.startsWith("multipart/form-data")) return p;
		byte[] sep = ("--" + tipo.replaceAll(".*boundary=\"?([^;\"]+).*", "$1")).getBytes(ISO_8859_1);
		for (int i = indice(b, sep, 0), fim; i >= 0 && (fim = indice(b, sep, i + sep.length)) >= 0; i = fim) {
			int ini = i + sep.length + 2, cab = indice(b, "\r\n\r\n".getBytes(ISO_8859_1), ini);
			String cabecalho = new String(b, ini, cab - ini, UTF_8);
			byte[] valor = Arrays.copyOfRange(b, cab + 4, fim - 2);
			if (cabecalho.contains("filename=")) p.foto = valor;
			else p.put(cabecalho.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1"), new String(valor, UTF_8));
		}
		return p;
	}

	private static void form(String q, Pedido p, boolean duasVezes) {
		if (q != null) for (String par : q.split("&")) {
			int i = par.indexOf('=');
			if (i > 0) p.put(decodificar(par.substring(0, i)), duasVezes ? decodificar(decodificar(par.substring(i + 1))) : decodificar(par.substring(i + 1)));
		}
	}

	private static String decodificar(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static int indice(byte[] b, byte[] x, int de) {
		for (int i = de, k; i <= b.length - x.length; i++) {
			for (k = 0; k < x.length && b[i + k] == x[k]; k++) ;
			if (k == x.length) return i;
		}
		return -1;
	}

	private static Object rota(String c, Pedido p) {
		JsonObject t = taxista(p.get("taxista_id")), x = taxista(p.get("id"));
		switch (c) {
			case "configuracao": {
				JsonObject r = cfg().deepCopy();
				r.addProperty("url_sobre", "http://127.0.0.1:" + porta + "/sobre");
				return ok(r);
			}
			case "sobre": {
				JsonObject b = obj("bandeira");
				return pagina(str(b, "nome"), "<p>Central de " + esc(str(cfg(), "nome_cidade")) + ", " + arr("taxistas").size() + " taxistas.</p><p><a href=\"mailto:"
						+ esc(str(b, "email")) + "\">" + esc(str(b, "email")) + "</a><br><a href=\"tel:" + esc(str(b, "telefone")) + "\">" + esc(str(b, "telefone")) + "</a></p>");
			}
			// No API key is checked, unlike the Geocoding web service, which denies a request
			// without a valid key.
			case "maps/api/geocode/json": return geocode(p.get("latlng"), String.valueOf(p.get("address")).toLowerCase());
			case "solicitacao/fichaTecnica": return fichaTecnica(corrida(p.get("solicitacao_id")));
			case "taxista/login": return login(p);
			case "taxista/salvarFiltros": return salvarFiltros(t, p);
			case "taxista/esqueci": return esqueci(porLogin(p.get("login")));
			case "taxista/trocaSenha": return trocaSenha(porLogin(p.get("login")), p);
			case "taxista/logout":
				if (x == null) return SEM_TAXISTA;
				x.addProperty("logado", false);
				x.addProperty("status", "O");
				return ok(null);
			case "cidade": {
				JsonArray r = new JsonArray();
				for (JsonObject y : lista(arr("cidades"))) if (str(y, "uf_id").equals(p.get("uf_id"))) r.add(y);
				return ok(r);
			}
			case "idioma": return ok(arr("idiomas"));
			case "motivoCancelamento/taxista": return ok(arr("motivos_taxista"));
			case "taxista/pesquisa": return pesquisa(x);
			case "foto/nova":
				if (p.foto == null || p.foto.length == 0) return invalido("foto", "Nenhuma foto enviada.");
				fotos.put(String.valueOf(fotos.size() + 1), p.foto);
				return ok(j("id", String.valueOf(fotos.size())));
			case "foto": return fotos.containsKey(p.get("id")) ? fotos.get(p.get("id")) : erro("Foto não encontrada.");
			case "taxista": return cadastro(json(p.get("taxista")));
			case "taxista/veiculo": return veiculo(x, json(p.get("veiculo")));
			case "taxista/panico":
				if (t == null) return SEM_TAXISTA;
				arr("alertas").add(j("taxista_id", str(t, "id"), "nome", str(t, "nome"), "placa", str(t, "placa"), "lat", p.get("lat"), "lng", p.get("lng"), "data_hora", agora()));
				return ok(null);
		}
		if (c.startsWith("stub/")) return stub(c.substring(5), p);
		if (c.startsWith("mensagem/")) return t == null ? SEM_TAXISTA : mensagem(c.substring(9), t, p);
		if (c.startsWith("taxista/fila") || c.equals("taxista/listaFilas")) return fila(c.substring(8), p);
		if (c.startsWith("solicitacao")) return solicitacao(c.substring(c.indexOf('/') + 1), t, p);
		if (!c.equals("taxi/status") && !c.equals("taxi/posicao") && !c.equals("taxista/estatisticas")) return null;
		if (t == null) return SEM_TAXISTA;
		return c.equals("taxi/status") ? status(t, p) : c.equals("taxi/posicao") ? posicao(t, p) : estatisticas(t);
	}

	private static Object stub(String c, Pedido p) {
		switch (c) {
			case "novaSolicitacao": return ok(j("id", novaSolicitacao(p)));
			case "cancelarPeloCliente": return cancelarPeloCliente(p.get("id"), p.get("motivo_cancelamento_id")) ? ok(null) : INVALIDA;
			case "passageiroEmbarcou": return passageiroEmbarcou(p.get("id")) ? ok(null) : INVALIDA;
			case "mensagem": {
				String sq = enviarMensagem(p);
				return sq != null ? ok(j("sq", sq)) : erro("Conversa não encontrada.");
			}
			case "estado": return db.deepCopy();
		}
		return null;
	}

	// Login, settings, registration

	private static JsonObject login(Pedido p) {
		if (p.get("versao") != null && versao(p.get("versao")) < versao(str(par(), "versao_minima")))
			return invalido("versao", "Versão não mais aceita. Atualize o aplicativo.");
		JsonObject t = porLogin(p.get("login"));
		if (t == null || !p.getOrDefault("senha", "").equals(str(t, "senha"))) return erro("Login ou senha inválidos.");
		t.addProperty("logado", true);
		t.addProperty("status", "L");
		t.addProperty("imei", p.get("imei"));
		t.addProperty("user_id", p.get("user_id"));
		t.addProperty("login_em", System.currentTimeMillis());
		JsonObject r = copia(t, "id", "status_taxista", "placa", "ano_modelo", "modelo", "desconto_maximo", "filtros_solicitacao", "filtros_pagamento");
		r.addProperty("bandeira_id", str(obj("bandeira"), "id"));
		String tid = str(t, "id");
		for (JsonObject c : lista(arr("conversas"))) {
			JsonArray ms = c.getAsJsonArray("mensagens");
			for (JsonObject m : lista(ms))
				if (visivel(c, tid) && num(m, "sq") > lido(c, tid) && !tid.equals(str(m, "taxista_id")) && !r.has("dados_mensagem"))
					r.add("dados_mensagem", j("conversa_nao_lida_id", str(c, "id"), "mensagem_nao_lida_id", str(m, "sq"),
							"ultimo_sequencial", String.valueOf(ms.size()), "ultimo_sequencial_lido", String.valueOf(lido(c, tid))));
		}
		return ok(r);
	}

	private static long versao(String v) {
		long n = 0;
		for (String x : (v + ".0.0").split("\\.", 3)) n = n * 1000 + Integer.parseInt("0" + x.replaceAll("\\D", ""));
		return n;
	}

	private static JsonObject porLogin(String login) {
		String dig = String.valueOf(login).replaceAll("\\D", "");
		for (JsonObject t : lista(arr("taxistas")))
			if (String.valueOf(login).equalsIgnoreCase(str(t, "email")) || (!dig.isEmpty() && (dig.equals(digitos(t, "cpf")) || dig.equals(digitos(t, "telefone"))))) return t;
		return null;
	}

	private static JsonObject salvarFiltros(JsonObject t, Pedido p) {
		if (t == null) return SEM_TAXISTA;
		for (String k : new String[]{"filtros_solicitacao", "filtros_pagamento"}) p.replace(k, "null", "[]"); // Gson's null when only the discount is saved
		JsonArray sol = JsonParser.parseString(p.getOrDefault("filtros_solicitacao", "[]")).getAsJsonArray();
		JsonArray pag = JsonParser.parseString(p.getOrDefault("filtros_pagamento", "[]")).getAsJsonArray();
		for (JsonObject f : lista(pag))
			if ("aceita_cartao_app".equals(str(f, "filtro_id")) && num(f, "checked") == 1 && !bool(t, "cartao_app_habilitado"))
				return invalido("aceita_cartao_app", "Pagamento pelo aplicativo não habilitado: envie seus dados bancários à central.");
		if (sol.size() > 0) t.add("filtros_solicitacao", sol);
		if (pag.size() > 0) t.add("filtros_pagamento", pag);
		if (p.get("desconto_maximo") != null) t.addProperty("desconto_maximo", Integer.parseInt(p.get("desconto_maximo")));
		return ok(null);
	}

	private static JsonObject esqueci(JsonObject t) {
		if (t == null) return erro("Login não encontrado.");
		t.addProperty("senha", String.format("%06d", random.nextInt(1_000_000)));
		email(t, "Nova senha", "Sua nova senha de acesso é " + str(t, "senha"));
		return ok(j("mensagem", "Uma nova senha foi enviada para " + str(t, "email") + "."));
	}

	private static JsonObject trocaSenha(JsonObject t, Pedido p) {
		String nova = p.getOrDefault("nova_senha", "");
		if (t == null || !p.getOrDefault("senha_atual", "").equals(str(t, "senha"))) return invalido("senha_atual", "A senha atual não confere.");
		if (nova.length() < 4) return invalido("nova_senha", "A nova senha deve ter ao menos 4 caracteres.");
		if (!nova.equals(p.get("confirmacao"))) return invalido("confirmacao", "A confirmação não confere com a nova senha.");
		t.addProperty("senha", nova);
		return ok(null);
	}

	private static JsonObject pesquisa(JsonObject t) {
		if (t == null) return SEM_TAXISTA;
		JsonObject r = copia(t, "nome", "cpf", "email", "telefone", "data_nascimento", "sexo", "endereco", "complemento", "bairro", "cep", "vinculo",
				"numero_cnh", "modelo", "placa", "ano_modelo", "foto_rosto_id", "foto_autonomia_frente_id", "foto_autonomia_verso_id");
		r.add("cidade", cidade(achar(arr("cidades"), str(t, "cidade_id"))));
		return ok(r);
	}

	private static JsonObject cidade(JsonObject c) {
		return c == null ? null : j("id", str(c, "id"), "nome_cidade", str(c, "nome_cidade"),
				"uf", j("id", str(c, "uf_id"), "sigla", str(obj("ufs"), str(c, "uf_id"))));
	}

	private static JsonObject cadastro(JsonObject d) {
		for (String k : new String[]{"nome", "email", "telefone", "cpf"}) if (vazio(str(d, k))) return invalido(k, "Preenchimento obrigatório.");
		JsonObject t = taxista(str(d, "id")), c = d.has("cidade") ? d.getAsJsonObject("cidade") : new JsonObject(), cid = null;
		if (str(d, "id") != null && t == null) return SEM_TAXISTA;
		for (JsonObject x : lista(arr("taxistas"))) {
			if (x != t && str(d, "email").equalsIgnoreCase(str(x, "email"))) return invalido("email", "E-mail já cadastrado.");
			if (x != t && digitos(d, "cpf").equals(digitos(x, "cpf"))) return invalido("cpf", "CPF já cadastrado.");
		}
		if (t == null) {
			arr("taxistas").add(t = j("id", novoId("taxistas"), "status_taxista", "A", "senha", String.format("%06d", random.nextInt(1_000_000)), "desconto_maximo", 0, "status", "O",
					"filtros_solicitacao", obj("filtros").get("filtros_solicitacao").deepCopy(), "filtros_pagamento", obj("filtros").get("filtros_pagamento").deepCopy()));
			email(d, "Cadastro", "Bem-vindo(a)! Sua senha de acesso é " + str(t, "senha"));
		}
		for (String k : d.keySet()) if (!k.equals("id") && !k.equals("cidade")) t.add(k, d.get(k));
		String nome = str(c, "nome_cidade");
		for (JsonObject x : lista(arr("cidades")))
			if (str(x, "id").equals(str(c, "id")) || (nome != null && nome.equalsIgnoreCase(str(x, "nome_cidade")) && str(x, "uf_id").equals(str(c, "uf_id")))) cid = x;
		if (cid == null && nome != null) arr("cidades").add(cid = j("id", novoId("cidades"), "uf_id", str(c, "uf_id"), "nome_cidade", nome));
		if (cid != null) t.addProperty("cidade_id", str(cid, "id"));
		return ok(j("id", str(t, "id")));
	}

	private static JsonObject veiculo(JsonObject t, JsonObject v) {
		String placa = String.valueOf(str(v, "placa")).replaceAll("\\W", "");
		if (t == null) return SEM_TAXISTA;
		if (vazio(str(v, "placa"))) return invalido("placa", "Informe a placa.");
		for (JsonObject x : lista(arr("taxistas")))
			if (x != t && placa.equalsIgnoreCase(String.valueOf(str(x, "placa")).replaceAll("\\W", ""))) return invalido("placa", "Placa já cadastrada para outro taxista.");
		for (String k : new String[]{"placa", "modelo", "ano_modelo", "vtr_bandeira"}) if (v.has(k)) t.add(k, v.get(k));
		return ok(null);
	}

	// Driver status, position, queues, statistics

	private static JsonObject status(JsonObject t, Pedido p) {
		String msg = !bool(t, "logado") ? "Sua sessão foi encerrada. Entre novamente."
				: p.get("imei") != null && str(t, "imei") != null && !p.get("imei").equals(str(t, "imei")) ? "Sua conta foi acessada em outro aparelho." : null;
		if (msg == null && ("L".equals(p.get("status")) || "O".equals(p.get("status")))) t.addProperty("status", p.get("status"));
		int ativos = 0;
		for (JsonObject x : lista(arr("taxistas"))) if (bool(x, "logado")) ativos++;
		return j("success", true, "force_logout", msg != null, "message", msg, "taxistasAtivos", String.valueOf(ativos)); // AlterarStatusTaxiObj reads these at the top
	}

	private static JsonObject posicao(JsonObject t, Pedido p) {
		double lat = num(p, "lat"), lng = num(p, "lng");
		t.addProperty("lat", lat);
		t.addProperty("lng", lng);
		if (corridaAtual(str(t, "id")) != null) trajeto(corridaAtual(str(t, "id")), lat, lng);
		if (!t.has("entradas")) t.add("entradas", new JsonObject());
		JsonObject en = t.getAsJsonObject("entradas"), area = null;
		for (String k : ZONAS)
			for (JsonObject z : lista(zona(k))) {
				String chave = k + ":" + str(z, "id");
				if (!dentro(z, lat, lng)) en.remove(chave);
				else if (!en.has(chave)) en.addProperty(chave, System.currentTimeMillis());
				if (area == null && k.equals("areas") && en.has(chave)) area = z;
			}
		String anterior = str(t, "area_id");
		t.addProperty("area_id", area == null ? null : str(area, "id"));
		JsonObject r = j("tc", str(par(), "tc"), "tn", str(par(), "tn"), "travado", !"L".equals(str(t, "status")), "preferencia", false);
		if (area == null) return ok(r);
		r.addProperty("pa", str(area, "nome"));
		r.addProperty("pf", String.valueOf(membros("areas", area).indexOf(t) + 1));
		if (!str(area, "id").equals(anterior)) r.add("vertices", area.get("vertices"));
		return ok(r);
	}

	private static boolean dentro(JsonObject z, double lat, double lng) {
		if (!z.has("vertices")) return distancia(num(z, "lat"), num(z, "lng"), lat, lng) * 1000 <= num(z, "raio");
		boolean in = false;
		JsonArray v = z.getAsJsonArray("vertices");
		for (int i = 0, k = v.size() - 1; i < v.size(); k = i++) {
			JsonArray a = v.get(i).getAsJsonArray(), b = v.get(k).getAsJsonArray();
			double yi = a.get(0).getAsDouble(), xi = a.get(1).getAsDouble(), yk = b.get(0).getAsDouble(), xk = b.get(1).getAsDouble();
			if ((yi > lat) != (yk > lat) && lng < (xk - xi) * (lat - yi) / (yk - yi) + xi) in = !in;
		}
		return in;
	}

	private static List<JsonObject> membros(String k, JsonObject z) {
		String chave = k + ":" + str(z, "id");
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject t : lista(arr("taxistas"))) if (bool(t, "logado") && t.has("entradas") && t.getAsJsonObject("entradas").has(chave)) r.add(t);
		r.sort(Comparator.comparingLong(t -> t.getAsJsonObject("entradas").get(chave).getAsLong()));
		return r;
	}

	private static Object fila(String c, Pedido p) {
		JsonObject r = new JsonObject();
		if (c.equals("listaFilas")) {
			for (String k : ZONAS) {
				JsonArray a = new JsonArray();
				for (JsonObject z : lista(zona(k))) a.add(j("id", str(z, "id"), "nome", str(z, "nome"), "taxistas", String.valueOf(membros(k, z).size())));
				r.add(k, a);
			}
			return ok(r);
		}
		String k = c.equals("filaArea") ? "areas" : c.equals("filaPontoApoio") ? "pontos" : c.equals("filaFilaTaxista") ? "filas" : null;
		if (k == null) return null;
		JsonObject z = achar(zona(k), p.get(k.equals("areas") ? "area_id" : k.equals("pontos") ? "ponto_apoio_id" : "fila_fila_taxista_id"));
		if (z == null) return erro("Fila não encontrada.");
		JsonArray a = new JsonArray();
		for (JsonObject t : membros(k, z)) a.add(j("pos", String.valueOf(a.size() + 1), "nome", str(t, "nome"), "travado", !"L".equals(str(t, "status"))));
		return ok(a);
	}

	private static JsonObject estatisticas(JsonObject t) {
		Map<String, Double> soma = new LinkedHashMap<>();
		double[] total = new double[4]; // value, rides, sum of ratings, rated rides
		for (JsonObject s : lista(arr("solicitacoes")))
			if ("F".equals(str(s, "status")) && str(t, "id").equals(str(s, "taxista_id"))) {
				soma.merge(nomePagamento(str(s, "tipo_pagamento")), num(s, "valor_corrida"), Double::sum);
				total[0] += num(s, "valor_corrida");
				total[1]++;
				total[2] += num(s, "avaliacao");
				total[3] += s.has("avaliacao") ? 1 : 0;
			}
		JsonArray vc = new JsonArray();
		soma.forEach((k, v) -> vc.add(j("tipo_pagamento", k, "valor_corridas", String.format(Locale.US, "%.2f", v))));
		return ok(j("valor_corridas", vc, "totalQtdCorridas", (int) total[1], "totalValorCorridas", total[0], "media_avaliacoes", total[3] == 0 ? 0.0 : total[2] / total[3],
				"minutos_trabalhados", t.has("login_em") ? Math.floor((System.currentTimeMillis() - t.get("login_em").getAsLong()) / 60000.0) : 0.0));
	}

	// Rides

	private static Object solicitacao(String c, JsonObject t, Pedido p) {
		JsonObject f = json(p.get("solicitacao"));
		String id = p.containsKey("id") ? p.get("id") : p.containsKey("solicitacao_id") ? p.get("solicitacao_id") : str(f, "id");
		JsonObject s = corrida(id);
		if (t == null) t = taxista(f.has("taxista_id") ? str(f, "taxista_id") : str(s, "taxista_id")); // named in the ride JSON, or not at all
		if (t == null) return SEM_TAXISTA;
		String tid = str(t, "id");
		switch (c) {
			case "listaDisponiveis": case "listaPendentes": case "listaProgramadas": return listas(c.substring(5).toLowerCase(), t);
			case "nova": {
				double lat = num(f, "lat_partida"), lng = num(f, "lng_partida");
				return ok(j("id", novaSolicitacao(Map.of("lat_partida", "" + lat, "lng_partida", "" + lng, "endereco_partida", String.format(Locale.US, "%.5f, %.5f", lat, lng),
						"nome_passageiro", "Passageiro embarcado na rua", "solicitacao_via_app", "false", "cliente_especificou_taxista", "true", "oferecida_a", tid))));
			}
			case "pendenteAutorizacao":
				for (JsonObject x : lista(arr("solicitacoes")))
					if (tid.equals(str(x, "taxista_id")) && "F".equals(str(x, "status")) && x.has("empresa_id") && vazio(str(x, "numero_autorizacao"))) {
						JsonArray ev = new JsonArray();
						ev.add(j("data_hora", str(x, "data_hora_solicitacao")));
						JsonObject r = copia(x, "id", "endereco_partida", "valor_corrida");
						r.add("cliente", j("nome", str(x, "nome_passageiro")));
						r.add("eventoSolicitacaos", ev);
						return ok(r);
					}
				return ok(null);
			case "historico": {
				JsonArray r = new JsonArray();
				String mes = p.get("ano") == null || p.get("mes") == null ? "" : String.format("%s-%02d", p.get("ano"), Integer.parseInt(p.get("mes")));
				for (JsonObject x : lista(arr("solicitacoes")))
					if (tid.equals(str(x, "taxista_id")) && "F".equals(str(x, "status")) && String.valueOf(str(x, "data_hora_finalizacao")).startsWith(mes)) {
						JsonObject h = copia(x, "id", "data_hora_solicitacao", "data_hora_finalizacao", "endereco_partida", "endereco_destino", "valor_corrida", "nome_passageiro");
						h.addProperty("tipo_pagamento", nomePagamento(str(x, "tipo_pagamento")));
						r.add(h);
					}
				return ok(r);
			}
			case "detalhes":
				if (id == null) s = corridaAtual(tid);
				return ok(s != null && tid.equals(str(s, "taxista_id")) ? detalhes(s) : null);
		}
		if (s == null) return INVALIDA;
		switch (c) {
			case "vista": case "rejeitada":
				if (!s.has(c + "_por")) s.add(c + "_por", new JsonArray());
				if (!contem(s, c + "_por", tid)) s.getAsJsonArray(c + "_por").add(tid);
				return ok(null);
			case "aceitar": return aceitar(s, t, p);
		}
		if (!tid.equals(str(s, "taxista_id"))) return erro("Esta corrida não é sua.");
		switch (c) {
			case "status":
				return ok(j("id", id, "statusSolicitacao_status", str(s, "status"), "registroCorrida", registro(s), "motivoCancelamento", motivo(s),
						"cancelada_pelo_cliente", bool(s, "cancelada_pelo_cliente"), "aviso_taxista", str(s, "aviso_taxista"), "cancelamento", str(s, "cancelamento"),
						"estimativa_km_passageiro", estimativaKm(s), "estimativa_segundos_passageiro", estimativaKm(s) == null ? null : Math.round(estimativaKm(s) / 25 * 3600)));
			case "trajeto": return ok(s.has("trajeto") ? s.get("trajeto") : new JsonArray());
			case "registroDistancia":
				s.addProperty("distancia", num(p, "distancia"));
				return ok(null);
			case "logCorrida":
				s.addProperty("trajeto_gpx", p.get("trajeto_gpx"));
				return ok(null);
			case "enderecoDestino":
				for (String k : f.keySet()) if (k.endsWith("_destino")) s.add(k, f.get(k));
				return ok(null);
			case "autorizar":
				if (vazio(str(f, "numero_autorizacao"))) return invalido("numero_autorizacao", "Informe o número da autorização.");
				s.add("numero_autorizacao", f.get("numero_autorizacao"));
				if (f.has("valor_corrida")) s.addProperty("valor_corrida", String.format(Locale.US, "%.2f", num(f, "valor_corrida")));
				return ok(null);
		}
		if ("F".equals(str(s, "status")) && c.equals("finalizar")) return ok(pagamento(s));
		if (!ativa(s)) return erro("C".equals(str(s, "status")) ? "Esta corrida foi cancelada." : "Esta corrida já foi encerrada.");
		switch (c) {
			case "registroCorrida":
				if (!par().getAsJsonObject("registros").has(String.valueOf(p.get("registro")))) return invalido("registro", "Registro inválido.");
				registrar(s, p.get("registro"), p.get("lat"), p.get("lng"));
				return ok(null);
			case "cancelamento":
				if (!bool(obj("bandeira"), "permite_cancelamento_taxista_app")) return erro("A central não permite cancelar pelo aplicativo.");
				if (achar(arr("motivos_taxista"), p.get("motivo_cancelamento_id")) == null) return invalido("motivo_cancelamento_id", "Escolha o motivo do cancelamento.");
				s.addProperty("motivo_cancelamento_id", p.get("motivo_cancelamento_id"));
				encerrar(s, "C");
				return ok(null);
			case "finalizar":
				if (!f.has("valor_corrida") && "F".equals(str(obj("bandeira"), "tipo_taximetro"))) return invalido("valor_corrida", "Informe o valor da corrida.");
				s.add("finalizacao", f);
				s.addProperty("valor_corrida", String.format(Locale.US, "%.2f", num(f, "valor_corrida")));
				for (String k : new String[]{"lat_destino", "lng_destino", "observacao_taxista"}) if (f.has(k)) s.add(k, f.get(k));
				s.addProperty("data_hora_finalizacao", agora());
				encerrar(s, "F");
				return ok(pagamento(s));
		}
		return null;
	}

	private static JsonObject listas(String qual, JsonObject t) {
		JsonArray disp = new JsonArray(), pend = new JsonArray(), prog = new JsonArray(), ids = new JsonArray();
		for (JsonObject s : lista(arr("solicitacoes"))) {
			JsonObject c = item(s);
			if (oferecida(s, t)) {
				JsonArray tev = new JsonArray(), ev = new JsonArray();
				tev.add(j("id", str(s, "evento_id") + str(t, "id"), "taxista_id", str(t, "id"), "lat", str(t, "lat"), "lng", str(t, "lng"),
						"distancia_km", km(t, s) == null ? 0.0 : km(t, s)));
				ev.add(j("id", str(s, "evento_id"), "tipo_evento_solicitacao", "O", "data_hora", str(s, "data_hora_oferta"), "taxistaEventoSolicitacaos", tev));
				c.add("eventoSolicitacaos", ev);
				disp.add(c);
			} else if (!"D".equals(str(s, "status")) || s.has("taxista_id") || contem(s, "rejeitada_por", str(t, "id"))) {
				continue;
			} else if (s.has("data")) {
				c.add("data", s.get("data"));
				c.add("hora", s.get("hora"));
				c.addProperty("antecedencia", str(par(), "antecedencia"));
				prog.add(c);
			} else {
				JsonObject a = achar(zona("areas"), str(s, "area_id")), pa = achar(zona("pontos"), str(s, "ponto_id"));
				c.add("data_hora_solicitacao", s.get("data_hora_solicitacao"));
				c.addProperty("area_nome", a == null ? "" : str(a, "nome"));
				c.addProperty("ponto_apoio_nome", pa == null ? null : str(pa, "nome"));
				c.addProperty("distancia_km", km(t, s));
				pend.add(c);
				ids.add(Integer.parseInt(str(s, "id")));
			}
		}
		disp.asList().sort(Comparator.comparing((JsonElement c) -> ((JsonObject) c).getAsJsonArray("eventoSolicitacaos").get(0).getAsJsonObject().get("data_hora").getAsString()).reversed()); // the newest offer first: the app shows the first one
		String nd = String.valueOf(disp.size()), np = String.valueOf(pend.size()), ng = String.valueOf(prog.size());
		if (qual.equals("pendentes")) return ok(j("pendentes", pend, "disponiveis", nd, "programadas", ng));
		if (qual.equals("programadas")) return ok(j("programadas", prog, "disponiveis", nd, "pendentes", np));
		return ok(j("disponiveis", disp, "pendentes", np, "programadas", ng, "pendentes_ids", ids, "hash_pendentes", Integer.toHexString(ids.toString().hashCode()),
				"hash_programadas", Integer.toHexString(prog.toString().hashCode()), "tld", str(par(), "tld")));
	}

	private static boolean oferecida(JsonObject s, JsonObject t) {
		String tid = str(t, "id"), alvo = str(s, "oferecida_a");
		if (!"G".equals(str(s, "status")) || s.has("taxista_id") || contem(s, "rejeitada_por", tid)) return false;
		if (alvo != null) return alvo.equals(tid);
		if (!bool(t, "logado") || !"L".equals(str(t, "status")) || corridaAtual(tid) != null || num(s, "perc_desconto") > num(t, "desconto_maximo")) return false;
		if (s.has("exigencias")) for (String e : str(s, "exigencias").split(",")) if (!marcado(t, "filtros_solicitacao", e)) return false;
		String f = str(obj("filtros").getAsJsonObject("por_tipo_pagamento"), str(s, "tipo_pagamento"));
		return f == null || marcado(t, "filtros_pagamento", f);
	}

	private static boolean marcado(JsonObject t, String k, String filtro) {
		for (JsonObject f : lista(t.getAsJsonArray(k))) if (filtro.equals(str(f, "filtro_id"))) return num(f, "checked") == 1;
		return false;
	}

	private static JsonObject item(JsonObject s) {
		JsonObject r = copia(s, "id", "endereco_partida", "complemento_partida", "bairro_partida", "referencia_partida", "nome_cidade_partida",
				"apelido_endereco_partida", "lat_partida", "lng_partida", "observacao", "aviso_taxista", "tipo_pagamento", "perc_desconto");
		String tp = String.valueOf(str(s, "tipo_pagamento"));
		JsonObject e = achar(arr("empresas"), str(s, "empresa_id"));
		r.add("empresa", e);
		for (String k : new String[]{"cliente_especificou_taxista", "solicitacao_via_app"}) r.addProperty(k, bool(s, k));
		r.addProperty("aceita_cartao_credito", tp.equals("C"));
		r.addProperty("aceita_cartao_debito", tp.equals("B"));
		r.addProperty("pedido_via_ticket", tp.equals("E"));
		r.addProperty("pedido_via_voucher", tp.equals("V"));
		r.addProperty("nome_bandeira_chamada", str(obj("bandeira"), "nome"));
		return r;
	}

	private static JsonObject aceitar(JsonObject s, JsonObject t, Pedido p) {
		String tid = str(t, "id"), st = str(s, "status");
		String msg = tid.equals(str(s, "taxista_id")) && ativa(s) ? null // the same driver again (the app retries)
				: s.has("taxista_id") && !tid.equals(str(s, "taxista_id")) ? "Esta corrida já foi aceita por outro taxista."
				: !"G".equals(st) && !"D".equals(st) ? "Esta corrida não está mais disponível."
				: corridaAtual(tid) != null ? "Você já tem uma corrida em andamento." : null;
		if (msg != null) return ok(j("status_aceite", "D", "message", msg, "tempo_espera", 0));
		if (!ativa(s)) {
			s.addProperty("taxista_id", tid);
			s.addProperty("status", "A");
			s.addProperty("data_hora_aceite", agora());
			t.addProperty("status", "O");
			trajeto(s, num(p, "lat"), num(p, "lng"));
		}
		return ok(j("status_aceite", "V", "tempo_espera", 0, "dados_solicitacao", detalhes(s)));
	}

	private static JsonObject detalhes(JsonObject s) {
		JsonObject r = copia(s, "id", "observacao", "data_hora_solicitacao", "endereco_partida", "complemento_partida", "bairro_partida", "referencia_partida",
				"nome_cidade_partida", "apelido_endereco_partida", "lat_partida", "lng_partida", "endereco_desejado", "bairro_desejado", "lat_desejado",
				"lng_desejado", "apelido_endereco_desejado", "endereco_destino", "bairro_destino", "nome_passageiro", "telefone_passageiro", "aviso_taxista",
				"perc_desconto", "valor_corrida", "numero_autorizacao", "cancelamento");
		JsonObject b = obj("bandeira").deepCopy(), e = achar(arr("empresas"), str(s, "empresa_id")), c = null;
		if (s.has("tipo_taximetro")) b.add("tipo_taximetro", s.get("tipo_taximetro")); // the flag that the ride was called through may have its own meter
		String st = str(s, "status"), tp = str(s, "tipo_pagamento");
		int qtd = 0;
		for (JsonObject x : lista(arr("cidades"))) if (str(x, "nome_cidade").equals(str(s, "nome_cidade_partida"))) c = x;
		for (JsonObject x : lista(arr("solicitacoes"))) if (x.has("telefone_passageiro") && x.get("telefone_passageiro").equals(s.get("telefone_passageiro"))) qtd++;
		r.add("statusSolicitacao", j("status", st, "nome", nome("status", st), "requer_valor", "F".equals(str(b, "tipo_taximetro")), "requer_obs", false));
		r.add("registroCorrida", registro(s));
		r.add("motivoCancelamento", motivo(s));
		r.add("bandeira_chamada", b);
		r.add("tarifaCategoria", db.get("tarifa"));
		r.add("cliente", j("id", str(s, "telefone_passageiro"), "nome_razao", str(s, "nome_passageiro"), "telefone", str(s, "telefone_passageiro"), "tipo_cliente", "F"));
		r.add("empresa", e);
		r.add("cidadePartida", cidade(c));
		r.addProperty("quantidade_corridas_passageiro", qtd);
		r.addProperty("tipo_pagamento", nomePagamento(tp));
		r.addProperty("tipo_pagamento_tipo", tp);
		for (String k : new String[]{"cliente_especificou_taxista", "solicitacao_via_app", "cancelada_pelo_cliente"}) r.addProperty(k, bool(s, k));
		r.addProperty("passou_arredores_local", s.has("registros"));
		r.addProperty("permite_mensagem_cliente", bool(s, "solicitacao_via_app"));
		r.addProperty("requer_finalizacao", e != null);
		r.addProperty("metodo_calculo_corrida", str(b, "metodo_calculo_corrida"));
		r.addProperty("estimativa_km_passageiro", estimativaKm(s));
		return r;
	}

	private static JsonObject pagamento(JsonObject s) {
		return j("status_pagamento", "A".equals(str(s, "tipo_pagamento")) ? str(par(), "status_pagamento_app") : null);
	}

	private static JsonObject registro(JsonObject s) {
		JsonArray a = s.getAsJsonArray("registros");
		String r = a == null ? null : str(a.get(a.size() - 1).getAsJsonObject(), "registro");
		return r == null ? null : j("registro", r, "nome", nome("registros", r));
	}

	private static void registrar(JsonObject s, String r, String lat, String lng) {
		if (!s.has("registros")) s.add("registros", new JsonArray());
		s.getAsJsonArray("registros").add(j("registro", r, "data_hora", agora(), "lat", lat, "lng", lng));
		if ("E".equals(r)) s.addProperty("status", "E");
		if (lat != null) trajeto(s, Double.parseDouble(lat), Double.parseDouble(lng));
	}

	private static JsonObject motivo(JsonObject s) {
		JsonObject m = achar(arr("motivos_taxista"), str(s, "motivo_cancelamento_id"));
		return m != null ? m : achar(arr("motivos_cliente"), str(s, "motivo_cancelamento_id"));
	}

	private static void encerrar(JsonObject s, String status) {
		JsonObject t = taxista(str(s, "taxista_id"));
		s.addProperty("status", status);
		if ("C".equals(status)) s.addProperty("cancelamento", agora());
		if (t != null && bool(t, "logado")) t.addProperty("status", "L");
	}

	private static void oferecer(JsonObject s) {
		s.addProperty("evento_id", String.valueOf(++eventos));
		s.addProperty("data_hora_oferta", agora());
	}

	private static void trajeto(JsonObject s, double lat, double lng) {
		if (lat == 0 && lng == 0) return;
		if (!s.has("trajeto")) s.add("trajeto", new JsonArray());
		s.getAsJsonArray("trajeto").add(GSON.toJsonTree(new double[]{lng, lat}));
	}

	private static boolean ativa(JsonObject s) {
		return "A".equals(str(s, "status")) || "E".equals(str(s, "status"));
	}

	private static JsonObject corridaAtual(String tid) {
		for (JsonObject s : lista(arr("solicitacoes"))) if (tid.equals(str(s, "taxista_id")) && ativa(s)) return s;
		return null;
	}

	private static Double km(JsonObject t, JsonObject s) {
		return t == null || !t.has("lat") ? null : Math.round(distancia(num(t, "lat"), num(t, "lng"), num(s, "lat_partida"), num(s, "lng_partida")) * 100) / 100.0;
	}

	private static Double estimativaKm(JsonObject s) {
		return "A".equals(str(s, "status")) ? km(taxista(str(s, "taxista_id")), s) : null;
	}

	private static double distancia(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// Geocoding (the web service that the app's LocationGooglePlayRetriever asks): the seeded places

	/** latlng: the nearest place within 300 m; else address: the places whose address holds the text. */
	private static JsonObject geocode(String latlng, String texto) {
		JsonArray r = new JsonArray();
		JsonObject perto = null;
		// Reverse lookup keeps at most the one nearest seeded place within 0.3 km. The web service
		// answers instead with several addresses for the point, from most to least precise.
		double menor = 0.3;
		String[] ll = latlng == null ? null : latlng.split(",");
		for (JsonObject l : lista(arr("lugares"))) {
			JsonObject loc = l.getAsJsonObject("geometry").getAsJsonObject("location");
			if (ll == null) {
				// Forward lookup is a case-insensitive substring match on formatted_address, where
				// the web service geocodes the text itself.
				if (str(l, "formatted_address").toLowerCase().contains(texto)) r.add(l);
			} else {
				double d = distancia(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), num(loc, "lat"), num(loc, "lng"));
				if (d <= menor) {
					menor = d;
					perto = l;
				}
			}
		}
		if (perto != null) r.add(perto);
		return j("status", r.size() > 0 ? "OK" : "ZERO_RESULTS", "results", r);
	}

	private static String nomePagamento(String tipo) {
		for (JsonObject e : lista(cfg().getAsJsonArray("tipo_pagamento"))) if (str(e, "tipo").equals(tipo)) return str(e, "nome");
		return tipo;
	}

	// Chat

	private static Object mensagem(String c, JsonObject t, Pedido p) {
		String tid = str(t, "id");
		JsonObject conv = c.equals("conversaSolicitacao") ? conversaDaCorrida(p.get("solicitacao_id")) : achar(arr("conversas"), p.get("conversa_id"));
		if (c.equals("listaConversas")) {
			JsonArray r = new JsonArray();
			for (JsonObject x : lista(arr("conversas"))) if (visivel(x, tid)) r.add(conversa(x, tid));
			return ok(r);
		}
		if (conv == null || !visivel(conv, tid)) return erro("Conversa não disponível.");
		int n = conv.getAsJsonArray("mensagens").size();
		switch (c) {
			case "conversaSolicitacao": {
				JsonObject r = conversa(conv, tid);
				r.add("mensagens", mensagens(conv, tid, n - 20, n + 1));
				return ok(r);
			}
			case "listaMensagens": return ok(mensagens(conv, tid, num(p, "ultima") < 0 ? n - 20 : (int) num(p, "ultima"), n + 1)); // first open: the last 20, older ones by listaAnteriores
			case "listaAnteriores": return ok(mensagens(conv, tid, (int) num(p, "primeira") - 21, (int) num(p, "primeira")));
			case "enviaMensagem":
				if (bool(conversa(conv, tid), "encerrada")) return erro("Esta conversa está encerrada.");
				if ("G".equals(str(conv, "tipo")) && !"1".equals(str(cfg(), "taxista_envia_mensagem_geral"))) return erro("Você não pode enviar mensagens para esta conversa.");
				if (vazio(p.get("texto"))) return invalido("texto", "Digite a mensagem.");
				JsonArray r = new JsonArray();
				r.add(mensagemPara(novaMensagem(conv, p.get("texto"), "3", str(t, "nome"), tid), tid));
				lidas(conv).addProperty(tid, n + 1);
				return ok(r);
		}
		return null;
	}

	private static JsonObject conversaDaCorrida(String sid) {
		JsonObject s = corrida(sid);
		if (s == null) return null;
		for (JsonObject c : lista(arr("conversas"))) if (sid.equals(str(c, "solicitacao_id"))) return c;
		JsonObject c = j("id", novoId("conversas"), "tipo", "S", "assunto", "Corrida " + sid + " - " + str(s, "nome_passageiro"), "solicitacao_id", sid,
				"encerrada", false, "mensagens", new JsonArray());
		arr("conversas").add(c);
		return c;
	}

	private static boolean visivel(JsonObject c, String tid) {
		JsonObject s = corrida(str(c, "solicitacao_id"));
		return "G".equals(str(c, "tipo")) || ("P".equals(str(c, "tipo")) ? tid.equals(str(c, "taxista_id")) : s != null && tid.equals(str(s, "taxista_id")));
	}

	private static JsonObject conversa(JsonObject c, String tid) {
		JsonArray ms = c.getAsJsonArray("mensagens");
		JsonObject s = corrida(str(c, "solicitacao_id"));
		int nao = 0;
		for (JsonObject m : lista(ms)) if (num(m, "sq") > lido(c, tid) && !tid.equals(str(m, "taxista_id"))) nao++;
		return j("id", str(c, "id"), "tipo", str(c, "tipo"), "assunto", str(c, "assunto"), "nao_lidas", String.valueOf(nao), "ultimo_sequencial", String.valueOf(ms.size()),
				"encerrada", bool(c, "encerrada") || (s != null && !ativa(s)), "solicitacao_id", str(c, "solicitacao_id"));
	}

	private static JsonArray mensagens(JsonObject c, String tid, int depois, int antes) {
		JsonArray r = new JsonArray();
		int ult = lido(c, tid);
		for (JsonObject m : lista(c.getAsJsonArray("mensagens")))
			if (num(m, "sq") > depois && num(m, "sq") < antes) {
				r.add(mensagemPara(m, tid));
				ult = Math.max(ult, (int) num(m, "sq"));
			}
		lidas(c).addProperty(tid, ult);
		return r;
	}

	private static JsonObject novaMensagem(JsonObject c, String texto, String tu, String au, String tid) {
		JsonArray ms = c.getAsJsonArray("mensagens");
		JsonObject m = j("sq", String.valueOf(ms.size() + 1), "tx", texto, "tu", tu, "au", au, "dt", agora(), "taxista_id", tid);
		ms.add(m);
		return m;
	}

	private static JsonObject mensagemPara(JsonObject m, String tid) {
		JsonObject r = copia(m, "sq", "tx", "tu", "au", "dt");
		r.addProperty("eu", tid.equals(str(m, "taxista_id")));
		return r;
	}

	private static JsonObject lidas(JsonObject c) {
		if (!c.has("lidas")) c.add("lidas", new JsonObject());
		return c.getAsJsonObject("lidas");
	}

	private static int lido(JsonObject c, String tid) {
		return (int) num(lidas(c), tid);
	}

	// Pages

	private static String fichaTecnica(JsonObject s) {
		if (s == null) return pagina("Ficha técnica", "<p>Solicitação não encontrada.</p>");
		JsonObject t = taxista(str(s, "taxista_id"));
		StringBuilder h = new StringBuilder("<table>");
		String[] linhas = {"Nº", str(s, "id"), "Situação", nome("status", str(s, "status")), "Solicitada em", str(s, "data_hora_solicitacao"),
				"Passageiro", str(s, "nome_passageiro"), "Partida", str(s, "endereco_partida"), "Destino", str(s, s.has("endereco_destino") ? "endereco_destino" : "endereco_desejado"),
				"Pagamento", nomePagamento(str(s, "tipo_pagamento")), "Taxista", str(t, "nome"), "Veículo", t == null ? null : str(t, "modelo") + " " + str(t, "placa"),
				"Valor", str(s, "valor_corrida")};
		for (int i = 0; i < linhas.length; i += 2) h.append("<tr><th>").append(linhas[i]).append("</th><td>").append(esc(linhas[i + 1])).append("</td></tr>");
		if (s.has("registros")) for (JsonObject e : lista(s.getAsJsonArray("registros")))
			h.append("<tr><th>").append(esc(str(e, "data_hora"))).append("</th><td>").append(esc(nome("registros", str(e, "registro")))).append("</td></tr>");
		return pagina("Ficha técnica", h.append("</table>").toString());
	}

	private static String pagina(String titulo, String corpo) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(titulo) + "</title></head><body><h1>" + esc(titulo) + "</h1>" + corpo + "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// Envelope and state

	private static JsonObject ok(JsonElement r) {
		return j("success", true, "response", r);
	}

	private static JsonObject erro(String msg) {
		return j("success", false, "errors", new String[]{msg});
	}

	private static JsonObject invalido(String campo, String msg) {
		return j("success", false, "validationErrors", new JsonObject[]{j("field", campo, "message", msg)});
	}

	private static JsonObject j(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	private static JsonObject copia(JsonObject o, String... ks) {
		JsonObject r = new JsonObject();
		for (String k : ks) if (o.has(k) && !o.get(k).isJsonNull()) r.add(k, o.get(k));
		return r;
	}

	private static JsonObject json(String s) {
		return s == null ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
	}

	private static JsonObject obj(String k) {
		return db.getAsJsonObject(k);
	}

	private static JsonObject cfg() {
		return obj("configuracao");
	}

	private static JsonObject par() {
		return obj("parametros");
	}

	private static String nome(String mapa, String k) {
		return str(par().getAsJsonObject(mapa), k);
	}

	private static JsonArray arr(String k) {
		return db.getAsJsonArray(k);
	}

	private static JsonArray zona(String k) {
		return obj("zonas").getAsJsonArray(k);
	}

	private static List<JsonObject> lista(JsonArray a) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonElement e : a) r.add(e.getAsJsonObject());
		return r;
	}

	private static JsonObject achar(JsonArray a, String id) {
		for (JsonObject o : lista(a)) if (id != null && id.equals(str(o, "id"))) return o;
		return null;
	}

	private static JsonObject corrida(String id) {
		return achar(arr("solicitacoes"), id);
	}

	private static JsonObject taxista(String id) {
		return achar(arr("taxistas"), id);
	}

	private static boolean contem(JsonObject s, String k, String v) {
		return s.has(k) && s.getAsJsonArray(k).contains(new JsonPrimitive(v));
	}

	private static String novoId(String k) {
		int m = 0;
		for (JsonObject o : lista(arr(k))) m = Math.max(m, Integer.parseInt(str(o, "id")));
		return String.valueOf(m + 1);
	}

	private static void padrao(JsonObject o, String k, String v) {
		if (!o.has(k)) o.addProperty(k, v);
	}

	private static void email(JsonObject t, String assunto, String texto) {
		arr("emails").add(j("para", str(t, "email"), "assunto", assunto, "texto", texto, "data_hora", agora()));
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static double num(JsonObject o, String k) {
		return vazio(str(o, k)) ? 0 : Double.parseDouble(str(o, k).replace(',', '.'));
	}

	private static double num(Map<String, String> p, String k) {
		return vazio(p.get(k)) ? 0 : Double.parseDouble(p.get(k).replace(',', '.'));
	}

	private static boolean bool(JsonObject o, String k) {
		return Boolean.parseBoolean(str(o, k));
	}

	private static boolean vazio(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String digitos(JsonObject o, String k) {
		return String.valueOf(str(o, k)).replaceAll("\\D", "");
	}

	private static String agora() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
