/*
 * Opens and closes remote-agent connections through a ServiceProvider by sending attribute-object
 * messages to named networker endpoints, and turns plugin jars sent back by the agent into a class
 * loader. openRemoteAgentConnection returns a connection handle. The NDMP and NAS variants,
 * turnOnDebug, getRemoteAgentPlugin and closeRemoveAgentConnectionConnection pass that handle in a
 * "connection" attribute. getURLClassLoaderForJarFiles writes the jar bytes to temporary files,
 * builds a loader over them, and checks every class, .oil and .properties entry against the base
 * class's certificates. A differing certificate passes only if it is already stored for the
 * current user, or if the user accepts it in a dialog, which then stores it.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.networkerold.activities.ActivitiesNWArchiveReqActions;
import COM.ralvarex.rpc.nulong_t;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.X509Cert;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class RemoteAgentUtil {
	
	/**
	 * Localized texts for the SecurityExceptions raised by compareCerts and
	 * getURLClassLoaderForJarFiles when a plugin fails the signature checks.
	 */
	private static final String UNSIGNED_PLUGIN_MSG = I18N.JI18N(57740, "Loaded plugin is not signed");
	private static final String BAD_CERTIFICATE_PLUGIN_MSG = I18N.JI18N(74853, "Loaded plugin certificate was not accepted.");

	
	/**
	 * Builds a connect message naming the server, agent host and agent executable, and sends it to
	 * networker/remote_agent_connect. It returns the "connection" value of the first reply object,
	 * or null when the reply is null or empty. Credentials are added only when both username and
	 * password are non-null; if either is null the connect is sent without them.
	 */
	public static nulong_t openRemoteAgentConnection(ServiceProvider provider, String serverName, String username, String password, String agentHost, String agentBinary) throws Exception {
		nulong_t con = null;
		GtObject msg = new GtObject();
		Debug.print(1,"Open RA connection: nwserver=" +serverName +" client=" +agentHost);
		msg.addAttr(new GtAttr("server_name",new GtValue(serverName)));
		msg.addAttr(new GtAttr("remote_agent",new GtValue(agentHost)));
		msg.addAttr(new GtAttr("remote agent executable",new GtValue(agentBinary)));
		if (username != null && password != null){
			msg.addAttr(new GtAttr("remote user",new GtValue(username)));
			msg.addAttr(new GtAttr("password",new GtValue(password)));	
			//mark the remote user and password for encryption
			GtAttrList encryptedAttrList = new GtAttrList();
			encryptedAttrList.add(new GtAttr("remote user",6));
			encryptedAttrList.add(new GtAttr("password",6));

			// The one name list is wrapped into both the client_encr and the server_encr
			// meta-attributes, so both carry the same two attribute names.
			GtAttr clntEncrAttr = new GtAttr("client_encr",9);
			clntEncrAttr.addValue(new GtValue(encryptedAttrList));
			msg.addMetaAttr(clntEncrAttr);				
			GtAttr serverEncrAttr = new GtAttr("server_encr",9);
			serverEncrAttr.addValue(new GtValue(encryptedAttrList));
			msg.addMetaAttr(serverEncrAttr);
		}
		GtObjectList res = null;
		res = provider.sendMessage("networker/remote_agent_connect", msg, "connection");
		if (res != null && res.size() > 0){
			return res.objectAt(0).getAttrList().getSingleValueForAttr("connection").get_nulong_t_value();
		}
		return null;
	}
	
	// returns connection if success, throws exception on failure
	public static nulong_t openRemoteAgentConnectionforNDMP(ServiceProvider provider, String serverName, String username, String password, String agentHost, String agentBinary, String ndmpHost, String ndmpUser, String ndmpPassword) throws Exception {
		// A null from the plain connect is handed straight back, so callers must test for null as
		// well as catch exceptions.
		nulong_t con = openRemoteAgentConnection(provider, serverName, username, password, agentHost, agentBinary);
		if (con == null) return null;
		GtObject query = new GtObject();
		query.addAttr(new GtAttr("message type",new GtValue("ndmp connect")));
		query.addAttr(new GtAttr("ndmp_username",new GtValue(ndmpUser)));
		query.addAttr(new GtAttr("ndmp_password",new GtValue(ndmpPassword)));
		query.addAttr(new GtAttr("client",new GtValue(ndmpHost)));

		//mark the NDMP user and password for encryption
		GtAttrList encryptedAttrList = new GtAttrList();
		encryptedAttrList.add(new GtAttr("ndmp_username",6));
		encryptedAttrList.add(new GtAttr("ndmp_password",6));
		GtAttr servEncrAttr = new GtAttr("server_encr",9);
		servEncrAttr.addValue(new GtValue(encryptedAttrList));
		query.addMetaAttr(servEncrAttr);

		// The connection handle is what routes this remote_agent_sendmsg call to the agent session
		// opened above.
		query.addAttr(new GtAttr("connection", new GtValue(con)));
		// If the NDMP connect message fails, the session already opened is closed before the
		// exception is rethrown, so the caller never receives a half-prepared connection to clean
		// up.
		try {
			provider.sendMessage("networker/remote_agent_sendmsg",query);
		} catch (Exception e1) {
			closeRemoveAgentConnectionConnection(provider, con);
			throw e1;
		}
		return con;
	}
	
	/**
	 * Follows the same steps as the NDMP variant, but sends "nas snap connect" and puts the
	 * ndmpUser and ndmpPassword arguments into nas_username and nas_password. The failed-message
	 * path closes the session in the same way.
	 */
	public static nulong_t openRemoteAgentConnectionforNAS(ServiceProvider provider, String serverName, String username, String password, String agentHost, String agentBinary, String ndmpHost, String ndmpUser, String ndmpPassword) throws Exception {
		nulong_t con = openRemoteAgentConnection(provider, serverName, username, password, agentHost, agentBinary);
		if (con == null) return null;
		GtObject query = new GtObject();
		query.addAttr(new GtAttr("message type",new GtValue("nas snap connect")));
		query.addAttr(new GtAttr("nas_username",new GtValue(ndmpUser)));
		query.addAttr(new GtAttr("nas_password",new GtValue(ndmpPassword)));
		query.addAttr(new GtAttr("client",new GtValue(ndmpHost)));

		//mark the NAS user and password for encryption
		GtAttrList encryptedAttrList = new GtAttrList();
		encryptedAttrList.add(new GtAttr("nas_username",6));
		encryptedAttrList.add(new GtAttr("nas_password",6));
		GtAttr servEncrAttr = new GtAttr("server_encr",9);
		servEncrAttr.addValue(new GtValue(encryptedAttrList));
		query.addMetaAttr(servEncrAttr);

		query.addAttr(new GtAttr("connection", new GtValue(con)));
		try {
			provider.sendMessage("networker/remote_agent_sendmsg",query);
		} catch (Exception e1) {
			closeRemoveAgentConnectionConnection(provider, con);
			throw e1;
		}
		return con;
	}

	
	/**
	 * Queries the NSR client resource named clientName on serverName, asking only for its "server
	 * network interface" as a string, and returns that value from the first result. It falls back
	 * to serverName when there is no result, when the attribute is absent, or when any exception
	 * occurs (the exception is logged).
	 */
	public static String getAuthServerName(ServiceProvider provider, String serverName, String clientName) {
		try {
			GtAttrList showList = new GtAttrList();
			showList.addAttr(new GtAttr("server network interface", new GtValue("string")));
			GtObject query = new GtObject();
			query.addAttr(new GtAttr("server_name",new GtValue(serverName)));
			GtAttrList queryAttrs = new GtAttrList();
			queryAttrs.addAttr(new GtAttr ("type", new GtValue("NSR client")));
			queryAttrs.addAttr(new GtAttr ("name", new GtValue(clientName)));
			query.addAttr(new GtAttr ("query_attributes", new GtValue(queryAttrs)));
			query.addAttr(new GtAttr ("wanted_attributes", new GtValue(showList)));
			GtObjectList res = provider.sendMessage("networker/query_resources", query, "networker/query_resources");
			if(res != null && res.size() > 0){
				GtValue val = res.objectAt(0).getAttrList().getSingleValueForAttr("server network interface");
				if (val == null)
					return serverName;
				return val.getStringValue();
			}else {
				return serverName;
			}
		} catch (Exception e) {
			Debug.println(e);
		}
		return serverName;
	}
	
	// set debug level
	public static void turnOnDebug(ServiceProvider provider, nulong_t connection, int value) {
		// Failures are logged through Debug and swallowed, so the caller gets no sign that the
		// debug level was not sent.
		try {
			GtObject msg = new GtObject();
			msg.addAttr(new GtAttr("connection", new GtValue(connection)));
			msg.addAttr(new GtAttr("message type", new GtValue("set debug")));
			msg.addAttr(new GtAttr("debug value", new GtValue(value)));
			provider.sendMessage("networker/remote_agent_sendmsg",msg);
		} catch (Exception e) {
			Debug.println(e);
		}
	}
	
	// tear down connection to remote agent
	public static void closeRemoveAgentConnectionConnection(ServiceProvider provider, nulong_t connection) {
		// A null handle is a no-op, so this can be called with the result of a failed open. Errors
		// from the disconnect message are silently dropped.
		if (connection == null)
			return;
		GtObject msg = new GtObject();
		msg.addAttr(new GtAttr("connection", new GtValue(connection)));
		try {
			provider.sendMessage("networker/remote_agent_disconnect", msg);
		} catch (Exception e) {}
	}
	
	// get plugin for given feature
	public static GtObject getRemoteAgentPlugin(ServiceProvider provider, nulong_t connection, String feature) throws Exception {
			// Unlike turnOnDebug, errors from sendMessage propagate here. An empty or null reply
			// yields null rather than an exception.
			GtObject msg = new GtObject();
			msg.addAttr(new GtAttr("connection", new GtValue(connection)));
			msg.addAttr(new GtAttr("message type", new GtValue("get plugin")));
			msg.addAttr(new GtAttr("features", new GtValue(feature)));
			GtObjectList res = provider.sendMessage("networker/remote_agent_sendmsg",msg, "plugin");
			if (res == null || res.size() == 0)
				return null;
			return res.objectAt(0);
	}
	
	/**
	 * Materialises each opaque jar value as a temporary file, builds a loader with baseClass's
	 * loader as parent, and rejects any jar whose signed entries fail compareCerts. It appends the
	 * names of *_rb.properties entries to resourceFiles. The names are added only after every jar
	 * has passed, because a failing check throws before the collecting pass starts.
	 */
	public static URLClassLoader getURLClassLoaderForJarFiles(ServiceProvider provider, Class baseClass, GtValueList jarFiles, GtValueList resourceFiles) throws Exception{

		ProtectionDomain pd = baseClass.getProtectionDomain();
		CodeSource cs = pd.getCodeSource();
		 //certificates of the base class, used to check the plugin signatures
		 Certificate[] nodeCerts = cs.getCertificates();
		URL[] urls = new URL[jarFiles.size()];
		for (int i = 0; i < jarFiles.size(); i++) {
			byte[] bytes =  jarFiles.valueAt(i).getOpaqueValue();
			// The prefix carries the jar index, for example "0plugin" for the first jar; with a
			// null suffix the JDK uses ".tmp". Each file is removed at JVM exit.
			File tmp = File.createTempFile(i + "plugin", null);
			tmp.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tmp);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(bytes, 0, bytes.length);
			bos.flush();
			fos.close();
			urls[i] = tmp.toURI().toURL();
		}

		URLClassLoader cl = URLClassLoader.newInstance(urls, baseClass.getClassLoader());
		
		for(int i=0;i < urls.length; i++) {
	   
		   // Each temporary jar is reopened by its file path so that its entries can be walked and
		   // their signers inspected.
		   JarFile jf = new JarFile(urls[i].getFile());
		   try {
		   Enumeration e = jf.entries();
		   // Becomes true once any class, .oil or .properties entry has passed compareCerts, which
		   // throws on failure. A jar holding none of these is rejected as unsigned.
		   boolean validated = false;
		   while(e.hasMoreElements()) {
			   JarEntry je = (JarEntry) e.nextElement();
			   String name = je.getName();
			   if(name.endsWith(".class")) {
				   int suf = name.indexOf(".class");
				   name = name.substring(0, suf).replace('/','.');
				   // Each class is loaded through the new loader so that the certificates in its
				   // code source can be compared with the base class's.
				   Class pluginClass = cl.loadClass(name);
				   pd = pluginClass.getProtectionDomain();
				   cs = pd.getCodeSource();
				   //verify that the classes are signed
				   compareCerts(provider,nodeCerts,cs.getCertificates());
				   validated = true;
			   }
			   else if(name.endsWith(".oil") || name.endsWith(".properties")) {
				   // the entry must be read fully before its certificates are available
				   InputStream in = jf.getInputStream(je);
				   try {
					   int c;
					   while((c=in.read()) != -1) {}
				   } finally {
					   in.close();
				   }
				   // Resource entries have no class protection domain, so their signers are taken
				   // from the JarEntry itself once it has been read.
				   compareCerts(provider,nodeCerts,je.getCertificates());
				   validated= true;
			   }
			    
		   }
		   
		   if(!validated) {
			   throw new SecurityException(UNSIGNED_PLUGIN_MSG);
		   }
		   } finally {
			   jf.close();
		   }
	   }
		
		// This second pass runs only when every jar passed the checks above.
		for(int i=0;i < urls.length; i++) {
			   JarFile jf = new JarFile(urls[i].getFile());
			   try {
				   Enumeration e = jf.entries();
				   while(e.hasMoreElements()) {
					   JarEntry je = (JarEntry) e.nextElement();
					   String name = je.getName();
					   if(name.endsWith("_rb.properties")) {
						  resourceFiles.add(new GtValue(name));
					   }
				   }
			   } finally {
				   jf.close();
			   }
		}
		
		return cl;
        
    }
	
	// return true if cert is accepted by user
	// returns false otherwise
	private static boolean confirmCertDialog(ServiceProvider provider, X509Cert cert) throws Exception {
		boolean accept = false;
		GtObject instanceData = new GtObject();
		instanceData.addAttr(new GtAttr("issued_to", new GtValue(cert.getIssuedTo())));
		instanceData.addAttr(new GtAttr("issued_by", new GtValue(cert.getIssuedBy())));
		// Declared final so that the local selection action below can read the rows when the user
		// clicks one.
		final GtAttr certField = new GtAttr("cert_fields");
		GtAttrList al = new GtAttrList();
		al.addAttr(new GtAttr("field", new GtValue(I18N.JI18N(2623, "Version"))));
		al.addAttr(new GtAttr("value", new GtValue(cert.getVersion())));
		certField.addValue(new GtValue(al));
		al = new GtAttrList();
		al.addAttr(new GtAttr("field", new GtValue(I18N.JI18N(74844, "Serial Number"))));
		al.addAttr(new GtAttr("value", new GtValue(cert.getSerialNumber())));
		certField.addValue(new GtValue(al));
		al = new GtAttrList();
		al.addAttr(new GtAttr("field", new GtValue(I18N.JI18N(74845, "Signature Algorithm"))));
		al.addAttr(new GtAttr("value", new GtValue(cert.getSigAlgName())));
		certField.addValue(new GtValue(al));
		al = new GtAttrList();
		al.addAttr(new GtAttr("field", new GtValue(I18N.JI18N(74846, "Issuer"))));
		al.addAttr(new GtAttr("value", new GtValue(cert.getIssuerDN())));
		certField.addValue(new GtValue(al));
		al = new GtAttrList();
		al.addAttr(new GtAttr("field", new GtValue(I18N.JI18N(74847, "Subject"))));
		al.addAttr(new GtAttr("value", new GtValue(cert.getSubjectDN())));
		certField.addValue(new GtValue(al));
		al = new GtAttrList();
		al.addAttr(new GtAttr("field", new GtValue(I18N.JI18N(74848, "Valid From"))));
		al.addAttr(new GtAttr("value", new GtValue(GtUtils.dateTimeFormatter.format(cert.getValidFrom()))));
		certField.addValue(new GtValue(al));
		al = new GtAttrList();
		al.addAttr(new GtAttr("field", new GtValue(I18N.JI18N(74849, "Valid To"))));
		al.addAttr(new GtAttr("value", new GtValue(GtUtils.dateTimeFormatter.format(cert.getValidTo()))));
		certField.addValue(new GtValue(al));
		al = new GtAttrList();
		al.addAttr(new GtAttr("field", new GtValue(I18N.JI18N(74850, "Signature"))));
		al.addAttr(new GtAttr("value", new GtValue(cert.getSignature())));
		certField.addValue(new GtValue(al));
		instanceData.addAttr(certField);

		GtObject metaInfo = Util.getGuiMetaObject(ActivitiesNWArchiveReqActions.class, "/oily/nwadmin/meta", "cert_detail_dialog");
		// On "selectionChanged" the event data is the selected row index into cert_fields, in the
		// order the rows were added above. For example, index 2 is Signature Algorithm, whose
		// value is copied into the field_detail panel attribute.
		class TableSelectionGtAction extends BasicGtAction {
			public TableSelectionGtAction(String name, String gtAttrName) {
				super(name, gtAttrName);
			}
			public void gtActionPerformed(GtActionEvent e) {
				if (e.getCommand().equals("selectionChanged")) {
					int currentRow = (Integer) e.getData();
					GtValue row = (GtValue) certField.getValueList().get(currentRow);
					GtValue val = row.getAttrListValue().getAttr("value").getValueList().getFirstValue();
					getPanel().setAttr("field_detail", new GtAttr("field_detail", val));
				}
			}
		}

		GwtDialog dialog = new GwtDialog(provider, I18N.JI18N(16701, "Certificate"), true, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON,  new TableSelectionGtAction(null, null), metaInfo, instanceData);

		dialog.show();
		String result = dialog.getResult();
		if (GwtDialog.OK_BUTTON.equals(result)) {
			// Store cert
			storeCert(provider, cert);
			accept = true;
		}
		return accept;
	}

	
	/**
	 * Here rcerts are the base class's certificates and ccerts are the plugin entry's. The checks
	 * run in order: no reference certificates means nothing to compare, so it passes; a null
	 * plugin chain is unsigned; an equal chain passes; otherwise the chain passes if it is found
	 * in the user's store or if the user accepts it. Any other outcome throws
	 * BAD_CERTIFICATE_PLUGIN_MSG.
	 */
	private static void compareCerts(ServiceProvider provider, Certificate[] rcerts, Certificate[] ccerts) throws Exception {
		if (rcerts == null)
			return;
		if (ccerts == null)
			throw new SecurityException(UNSIGNED_PLUGIN_MSG);
        if (X509Cert.isEquals(rcerts,ccerts)) return;
        
		X509Cert cert = X509Cert.newInstance(ccerts);
        
        // check if the cert is already in the db
        if (isCertInDB(provider, cert)) return;
    	if (confirmCertDialog(provider,cert)) return;
    	
    	throw new SecurityException(BAD_CERTIFICATE_PLUGIN_MSG);
    }
	
	/**
	 * Sends the current user and the certificate's attribute form to acm/store_certificate. An
	 * exception here propagates out through confirmCertDialog and compareCerts, and aborts
	 * building the loader.
	 */
	private static void storeCert(ServiceProvider provider, X509Cert cert) throws Exception {
		GtObject query = new GtObject();
		GtAttr userAttr = new GtAttr("user");
		userAttr.addValue(new GtValue(provider.getCurrentUser()));
		query.addAttr(userAttr);
		query.addAttr(cert.certToGtAttr());
		provider.sendMessage("acm/store_certificate", query, "acm/store_certificate");
	}
	
	// returns true if the provided certificate is in the user certificate db
	private static boolean isCertInDB(ServiceProvider provider, X509Cert cert) throws Exception {
		// Fetches the certificates stored for the current user and loads each "cert_fields" opaque
		// value as an X509Cert. It returns true at the first one equal to cert, and false when the
		// reply is empty or nothing matches.
		GtObject query = new GtObject();
		GtAttr userAttr = new GtAttr("user");
		userAttr.addValue(new GtValue(provider.getCurrentUser()));
		query.addAttr(userAttr);
		GtObjectList res = provider.sendMessage("acm/get_certificate",query, "acm/get_certificate");
		if (res == null || res.size() == 0) return false;
		for (GtObject obj : res) {
			 GtAttrList al = obj.getAttrList();
			 GtAttr attr = al.getAttr("cert_fields");
			 if (attr != null) {
				 GtValue val = attr.getValueList().getFirstValue();
				 if (val.getType() != 7) return false;
				 byte[] certs = val.getOpaqueValue();
				 X509Cert certInDb = X509Cert.loadCertificates(certs);
				 if (cert.equals(certInDb)) return true;
			 } 
		 }
		 return false;
	}
	
}
