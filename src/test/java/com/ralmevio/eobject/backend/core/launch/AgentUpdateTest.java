/*
 * Lays out an update workspace at a fixed path, as the agent leaves it before a restart, and
 * serves archives and their md5 files from a platform stub. The test then starts the agent and
 * checks its reports, the files it produced, the symlink it switched and the platform calls it
 * made. Each test builds its version directories and a current symlink under its own temporary
 * root. The agent is expected to delete the workspace itself, and @After removes it with rm -rf in
 * any case.
 */
package com.ralmevio.eobject.backend.core.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXB;

import org.apache.commons.codec.binary.Hex;
import org.junit.After;
import org.junit.Test;

import com.ralmevio.eobject.backend.core.AgentHarness;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

import platform.PlatformServer;

/**
 * A software update found in the update workspace at start runs every action and reports its
 * steps; a failing task rolls back the tasks done so far.
 */
public class AgentUpdateTest {

	/**
	 * A fixed absolute path shared by every test, so the process needs write access to it and two
	 * runs at once would collide.
	 */
	private static final File WORKSPACE = new File("/opt/e-object-agent/updateWorkSpace");

	private final PlatformServer platform;

	private final File root;

	public AgentUpdateTest() throws Exception {
		platform = new PlatformServer(0);
		// The root is made canonical so that paths built from it compare equal to what
		// readSymbolicLink returns.
		root = Files.createTempDirectory("update").toFile().getCanonicalFile();
	}

	@After
	public void clean() throws Exception {
		platform.close();
		// Runs even when a test fails, so leftovers never feed the next start.
		new ProcessBuilder("rm", "-rf", WORKSPACE.getPath()).start().waitFor();
	}

	private static String task(String name, boolean rollback, String... parameters) {
		StringBuilder task = new StringBuilder("<task name=\"" + name + "\" rollback=\"" + rollback + "\"><parameters>");
		for (int i = 0; i < parameters.length; i += 2) {
			task.append("<parameter name=\"").append(parameters[i]).append("\" value=\"").append(parameters[i + 1]).append("\"/>");
		}
		return task.append("</parameters></task>").toString();
	}

	private static void write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the workspace as the agent leaves it before a restart: the update, what remains of it,
	 * the request, and the rollbacks of the tasks already done.
	 */
	private static void workspace(String tasks, String rollbacks) throws Exception {
		// Written both as update.xml and as remainingUpdate.xml, so every task still counts as
		// pending.
		String update = "<SoftwareUpdate><tasks>" + tasks + "</tasks></SoftwareUpdate>";
		write(new File(WORKSPACE, "update.xml"), update);
		write(new File(WORKSPACE, "remainingUpdate.xml"), update);
		// With null no rollback file is written, so there are no done tasks to undo.
		if (rollbacks != null) {
			write(new File(WORKSPACE, "rollbackUpdate.xml"), "<SoftwareUpdate><tasks>" + rollbacks + "</tasks></SoftwareUpdate>");
		}
		DeviceMessage request = AgentHarness.message("gw1", "update", MessageType.REQUEST, "upd1");
		// Events and responses of the update carry requestId upd1 taken from this request.
		JAXB.marshal(request, new File(WORKSPACE, "request.xml"));
	}

	/**
	 * Also publishes the checksum in md5sum format at the name cut at its first dot plus ".md5";
	 * for example, conf-1.0.zip gives /files/conf-1.md5 with the content "<hash>  conf-1.0.zip".
	 */
	private void serve(String name, byte[] content, String md5) {
		platform.put("/files/" + name, content);
		platform.put("/files/" + name.substring(0, name.indexOf('.')) + ".md5", (md5 + "  " + name).getBytes());
	}

	private static String md5(byte[] content) throws Exception {
		// A lowercase hex digest, as encodeHexString produces.
		return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(content));
	}

	@Test
	public void everyActionRunsAndTheGatewayEndsActive() throws Exception {
		write(new File(root, "src/bin/agent.sh"), "echo v2\n");
		write(new File(root, "src/extra/readme.txt"), "shared\n");
		// tar runs inside src and writes ../agent.tar.gz, so bin and extra sit at the archive's
		// top level; exit code 0 is required.
		assertEquals(0, new ProcessBuilder("tar", "czf", "../agent.tar.gz", "bin", "extra").directory(new File(root, "src")).start().waitFor());
		byte[] tgz = Files.readAllBytes(new File(root, "agent.tar.gz").toPath());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("gateway.xml"));
			// The placeholder ${id} must end up as gw1 in v2/conf, as checked after the run.
			out.write("<gateway><id>${id}</id><status>ACTIVE</status></gateway>".getBytes(StandardCharsets.UTF_8));
		}
		serve("agent.tar.gz", tgz, md5(tgz));
		serve("conf.zip", zip.toByteArray(), md5(zip.toByteArray()));
		// The same bytes under another name, so its checksum lives at conf-1.md5.
		serve("conf-1.0.zip", zip.toByteArray(), md5(zip.toByteArray()));

		// The friendly name bench is what update-eobject-model reports through
		// updateDeviceAttributes, as asserted later.
		AgentHarness agent = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE.replace("<status>", "<friendlyName>bench</friendlyName><status>"),
				"server.eobject.url=" + platform.getUrl());
		// v1 is the agent's install directory, the parent of its conf.
		File v1 = agent.conf.getParentFile().getCanonicalFile();
		File v2 = new File(root, "v2");
		// The current link starts at v1, and change-current-version must repoint it to v2.
		Path link = Files.createSymbolicLink(new File(root, "current").toPath(), v1.toPath());
		String files = platform.getUrl() + "/files/";
		workspace(task("send-report", false, "description", "start")
				+ task("change-status", true, "status", "UPGRADING")
				+ task("send-event", false, "description", "half way")
				+ task("download", false, "bin-url", files + "agent.tar.gz")
				+ task("download", false, "bin-url", files + "conf.zip")
				+ task("uncompress", false, "archive-name", "agent.tar.gz", "destination-directory", v2.getPath())
				+ task("uncompress", false, "archive-name", "conf.zip", "destination-directory", v2 + "/conf")
				+ task("download", false, "bin-url", files + "conf-1.0.zip")
				+ task("uncompress", false, "archive-name", "conf-1.0.zip", "destination-directory", v2 + "/conf")
				+ task("copy-directory", false, "source-directory", v2 + "/extra", "target-directory", root + "/shared", "replace-files", "true")
				+ task("merge-workspace", false, "target-conf-directory", v2 + "/conf")
				+ task("change-current-version", true, "current-version-directory", v1.getPath(), "target-version-directory",
						v2.getPath(), "symbolic-link-path", link.toString(), "service-name", "eobject-agent")
				+ task("update-eobject-model", false)
				+ task("send-report", false, "description", "done"), null);

		try (AgentHarness running = agent.start()) {
			DeviceMessage start = running.next(m -> "start".equals(m.getValues().get("description")));
			// The start report is step 2 of 3, and the final "done" report is step 3.
			assertEquals(2, start.getCurrentStep());
			assertEquals(3, start.getNumberOfSteps());
			DeviceMessage event = running.next(m -> "half way".equals(m.getValues().get("description")));
			// send-event produces an EVENT, not a report, tied to the stored request.
			assertEquals(MessageType.EVENT, event.getType());
			assertEquals("upd1", event.getRequestId());
			assertEquals(3, running.next(m -> "done".equals(m.getValues().get("description"))).getCurrentStep());
		}
		assertEquals("echo v2\n", new String(Files.readAllBytes(new File(v2, "bin/agent.sh").toPath())));
		assertTrue(new String(Files.readAllBytes(new File(v2, "conf/gateway.xml").toPath())).contains("<id>gw1</id>"));
		assertTrue(new File(root, "shared/readme.txt").exists());
		// The link now points at the new version.
		assertEquals(v2.toPath(), Files.readSymbolicLink(link));
		assertEquals(1, platform.requests("POST", "/api/e-object/upgradeGateway/gw1/UPGRADING").size());
		assertTrue(platform.requests("POST", "/api/e-object/updateGatewayWithXML").get(0).body.contains("<id>gw1</id>"));
		assertEquals(1, platform.requests("GET", "/api/e-object/updateDeviceAttributes/gw1/general/friendlyName/bench").size());
		// On success the agent deletes the whole workspace itself.
		assertFalse(WORKSPACE.exists());
		assertTrue(new String(Files.readAllBytes(new File(agent.conf, "gateway.xml").toPath())).contains("<status>ACTIVE</status>"));
	}

	@Test
	public void badMd5RollsBackTheTasksDone() throws Exception {
		byte[] archive = "not the agent".getBytes();
		// The served checksum belongs to other content, so the download's md5 check fails.
		serve("bad.tar.gz", archive, md5("another file".getBytes()));
		AgentHarness agent = new AgentHarness(AgentHarness.GATEWAY_WITH_TEST_SERVICE, "server.eobject.url=" + platform.getUrl());
		// the agent runs from the new version, its link changed before the restart
		File v2 = agent.conf.getParentFile().getCanonicalFile();
		File v1 = new File(root, "v1");
		v1.mkdirs();
		Path link = Files.createSymbolicLink(new File(root, "current").toPath(), v2.toPath());
		// A fake service command that appends its arguments to service.log; prepended to the
		// agent's PATH, it records what the rollback invokes.
		write(new File(root, "bin/service"), "#!/bin/sh\necho \"$@\" >> " + root + "/service.log\n");
		new File(root, "bin/service").setExecutable(true);
		agent.env.put("PATH", root + "/bin:" + System.getenv("PATH"));
		// The rollback file holds the switch from v2 back to v1, as though change-current-version
		// had already run.
		workspace(task("change-status", true, "status", "UPGRADING")
				+ task("download", false, "bin-url", platform.getUrl() + "/files/bad.tar.gz")
				+ task("send-report", false, "description", "never"),
				task("change-current-version", true, "current-version-directory", v2.getPath(), "target-version-directory",
						v1.getPath(), "symbolic-link-path", link.toString(), "service-name", "eobject-agent"));

		try (AgentHarness running = agent.start()) {
			// The failure comes back as a FATAL response to upd1, with error_code 500 and the md5
			// message.
			DeviceMessage failure = running.next("upd1", MessageType.RESPONSE);
			assertEquals(MessageLevel.FATAL, failure.getLevel());
			assertEquals("500", failure.getValues().get("error_code"));
			assertTrue(failure.getValues().get("error_message").contains("check md5 failed"));
		}
		// Rolling back change-status posts ACTIVE to the platform.
		assertEquals(1, platform.requests("POST", "/api/e-object/upgradeGateway/gw1/ACTIVE").size());
		assertEquals(v1.toPath(), Files.readSymbolicLink(link));
		// The rollback calls the service exactly once, with "eobject-agent start".
		assertEquals("eobject-agent start\n", new String(Files.readAllBytes(new File(root, "service.log").toPath())));
		assertFalse(WORKSPACE.exists());
	}
}
