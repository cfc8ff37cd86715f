// Stand-in for the framework's org.ifmc.qms.session.SessionManager (not served by any registry): one
// session per perspective id. The host opens a perspective's session when the user logs in and
// closes it when the perspective goes; getSession gives null while none is open.
package org.ifmc.qms.session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
	private static final SessionManager instance = new SessionManager();

	private final Map<String, ISession> sessions = new ConcurrentHashMap<String, ISession>();

	public static SessionManager newInstance() {
		return instance;
	}

	public ISession getSession(String id) {
		return sessions.get(id);
	}

	public ISession openSession(String id) {
		return sessions.computeIfAbsent(id, k -> new ISession() {
			private final Map<String, Object> attributes = new HashMap<String, Object>();

			public synchronized Object getAttribute(String name) {
				return attributes.get(name);
			}

			public synchronized void setAttribute(String name, Object value) {
				attributes.put(name, value);
			}
		});
	}

	public void closeSession(String id) {
		sessions.remove(id);
	}
}
