/*
 * Sends mail from EmailWindow to a GreenMail SMTP server through whole screen requests, then
 * checks the received messages and the screen. Each test starts a session and points the mail.smtp
 * host and port properties at the server. It then opens a window with a sender, one to address, a
 * subject and an HTML body, and the properties are cleared afterwards. The cases are attachment,
 * cc and priority; validation of addresses and subject; an own cc label; and the question asked
 * for an empty subject.
 */
package nl.quarara.esp.uiobjects;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import nl.quarara.esp.dataobject.HTMLDataObject;
import nl.quarara.esp.servlet.ESP;
import nl.quarara.esp.servlet.ESPSessionContext;

class EmailWindowTest
{
	/**
	 * The server takes a free port, which is read again for each test.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

	private EmailWindow window;

	private Screen screen;

	@BeforeEach
	void openWindow()
	{
		// Points mail sending at the test server for this test only.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		ESPSessionContext.begin("user");
		screen = (Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN);
		window = new EmailWindow("from@example.com", "to@example.com", true, false, "Report", "<p>Hi</p>");
		screen.addUIObject(window);
	}

	@AfterEach
	void clearSettings()
	{
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	/** Runs a request on the screen: pairs of field id and value, the last pair names the action. */
	private static void request(Map files, String... parameters) throws Exception
	{
		Map map = new HashMap();
		for (int i = 0; i < parameters.length; i += 2)
		{
			// Each value goes into a one-element array, as request parameters do.
			map.put(parameters[i], new String[] { parameters[i + 1] });
		}
		// files carries the uploaded file contents, keyed by field id.
		new HTMLDataObject(map, files).handleRequest();
	}

	private String action(String languageCode)
	{
		for (Object action : window.getActions(true))
		{
			if (languageCode.equals(((Action) action).getLanguageCode()))
			{
				return ((Action) action).getId();
			}
		}
		// A missing action fails the test with its label code as the message.
		throw new AssertionError(languageCode);
	}

	@Test
	void sendsToAndCcWithAttachmentAndPriority() throws Exception
	{
		String file = ((UIObject) window.getUIObjects(FileSelectionField.class, true).get(0)).getId();
		// The first request uploads three bytes under the file name report.pdf and confirms the
		// choice with OK. The mail is only sent by the second request.
		request(Map.of(file, new byte[] { 1, 2, 3 }), file, "report.pdf", ESP.ACTION_ID, action("OK"));

		request(new HashMap(), window.getCcAddressField().getId(), "cc@example.com", window.getUrgentCheckBox().getId(), "true",
			window.getMailBodyUIObject().getId(), "<p>Hello <b>world</b></p>", ESP.ACTION_ID, action("button-ok"));

		MimeMessage[] received = greenMail.getReceivedMessages();
		// Two copies arrive, one for the to address and one for cc, and the first copy is checked.
		assertEquals(2, received.length);
		MimeMessage mail = received[0];
		assertEquals("Report", mail.getSubject());
		assertEquals("from@example.com", mail.getFrom()[0].toString());
		assertEquals("to@example.com", mail.getRecipients(RecipientType.TO)[0].toString());
		assertEquals("cc@example.com", mail.getRecipients(RecipientType.CC)[0].toString());
		// The checked urgent box gives the highest X-Priority.
		assertEquals("1 (Highest)", mail.getHeader("X-Priority")[0]);
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<p>Hello <b>world</b></p>", parts.getBodyPart(0).getContent());
		assertEquals("report.pdf", parts.getBodyPart(1).getFileName());
		// The HTML body is the first part and the uploaded file is the second, as binary.
		assertTrue(parts.getBodyPart(1).isMimeType("application/octet-stream"));

		// After sending, the window is gone and a confirm message says the mail was sent.
		assertTrue(screen.getUIObjects(EmailWindow.class, true).isEmpty());
		Message message = (Message) screen.getUIObjects(Message.class, true).get(0);
		assertEquals("esp-msg-email-sent", message.getLanguageCode());
		assertEquals("confirm", message.getType());
	}

	@Test
	void emptyOrInvalidAddressesAndSubjectSendNothing() throws Exception
	{
		// An empty to address is collected as one message in a UserMessageCollection.
		UserMessageCollection failed = assertThrows(UserMessageCollection.class,
			() -> request(new HashMap(), window.getToAddressField().getId(), "", ESP.ACTION_ID, action("button-ok")));
		assertEquals(1, failed.getMessages().size());
		failed = assertThrows(UserMessageCollection.class,
			() -> request(new HashMap(), window.getToAddressField().getId(), "jan@", ESP.ACTION_ID, action("button-ok")));
		assertEquals("The e-mail address is not valid", ((Exception) failed.getMessages().get(0)).getMessage());
		// The euro sign in the subject is thrown directly as a UserErrorMessage rather than
		// collected.
		UserErrorMessage e = assertThrows(UserErrorMessage.class,
			() -> request(new HashMap(), window.getSubjectField().getId(), "5 \u20ac", ESP.ACTION_ID, action("button-ok")));
		assertEquals("The value contains the character \u20ac, which can not be stored", e.getMessage());
		// None of the three requests sent anything.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	void ownCcLabelAndTurnedOffValidationSendWithoutTo() throws Exception
	{
		Label ccLabel = new Label("own-cc");
		screen.removeUIObject(window, false);
		// Built without a to address and with its own cc label, which ends up in the window.
		window = new EmailWindow("from@example.com", null, true, ccLabel, null, false, null, null, "Report", null, null);
		screen.addUIObject(window);
		assertTrue(window.getUIObjects(true).contains(ccLabel));

		// With validation off, the mail goes out with cc only.
		window.setValidation(false);
		request(new HashMap(), window.getCcAddressField().getId(), "cc@example.com", ESP.ACTION_ID, action("button-ok"));
		assertEquals("cc@example.com", greenMail.getReceivedMessages()[0].getRecipients(RecipientType.CC)[0].toString());
	}

	@Test
	void emptySubjectAsksFirstAndYesSends() throws Exception
	{
		// An empty subject sends nothing yet and opens a confirmation window asking about it.
		request(new HashMap(), window.getSubjectField().getId(), "", ESP.ACTION_ID, action("button-ok"));
		assertEquals(0, greenMail.getReceivedMessages().length);
		ConfirmationWindow question = (ConfirmationWindow) screen.getUIObjects(ConfirmationWindow.class, false).get(0);
		assertEquals("msg-send-message-without-subject", ((Label) question.getUIObjects(Label.class, false).get(0)).getLanguageCode());

		// Pressing the question's first action sends the mail and leaves no window on the screen.
		request(new HashMap(), ESP.ACTION_ID, ((Action) question.getActions(true).get(0)).getId());
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertTrue(screen.getUIObjects(Window.class, false).isEmpty());
	}
}
