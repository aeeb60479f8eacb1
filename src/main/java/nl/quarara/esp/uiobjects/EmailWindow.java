/*
 * Builds a window for writing or viewing an e-mail. It has a bordered header panel with from, to,
 * optional cc and bcc rows, a subject and an urgent box, followed by an attachments area. Below
 * that come a body editor panel and whatever getExtraUIObject returns, and when editable a bar
 * with send and cancel actions. Every public constructor funnels into the twelve-argument one,
 * which stores the initial values, copies attachments and assembles the panels. The address,
 * subject, urgent and body getters build their components once and cache them, so the header grid
 * and sendMessage read the same instances.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Iterator;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.mail.Attachment;
import nl.quarara.mail.MailHelper;

public class EmailWindow extends Window {
	
	/**
	 * Name given to the upload grid so setUploadAttachmentsEnabled can find and remove it.
	 */
	private static final String UPLOAD_ATTACHMENT_GRID = "upload-attachment-grid";
	/**
	 * Name of the header panel; addAttachment looks the panel up by this name to replace it.
	 */
	private static final String HEADER = "mailHeaderPanel";
	/**
	 * Name put on the send action so setValidation can pick it out from the window's other
	 * actions.
	 */
	private static final String SEND_ACTION = "send";

	/**
	 * Initial address values; they are read only when the matching field is first built.
	 */
	String fromAddress;

	String toAddress;

	String ccAddress;

	String bccAddress;

	String subject;

	String body;

	private EmailAddressField fromAddressField;

	private EmailAddressField toAddressField;

	private EmailAddressField ccAddressField;

	private EmailAddressField bccAddressField;

	/**
	 * Custom row captions; when null, the matching getter returns a new plain label instead.
	 */
	private UIObject toAddressUIObject;

	private UIObject ccAddressUIObject;

	private UIObject bccAddressUIObject;

	private Field subjectField;

	private CheckBox urgentCheckBox;

	private UIObject extraUIObject;

	/**
	 * When null, getMailHelper hands out a fresh helper on every call.
	 */
	private MailHelper mailHelper;

	private HTMLEditor mailBodyUIObject;

	/**
	 * Backs both the attachments grid and getAttachments; the constructor appends any given array
	 * in order.
	 */
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();

	/**
	 * Kept so addAttachment can rebuild the header with the same cc and bcc rows.
	 */
	private boolean cc;

	private boolean bcc;

	/**
	 * The shorter constructors default to no cc or bcc rows, no custom captions, no attachments
	 * and editable mode.
	 */
	public EmailWindow(String fromAddress, String toAddress) {
		this(fromAddress, toAddress, null);
	}

	public EmailWindow(String fromAddress, String toAddress, String subject) {
		this(fromAddress, toAddress, subject, null);
	}

	public EmailWindow(String fromAddress, String toAddress, String subject, String body) {
		this(fromAddress, toAddress, false, null, false, null, subject, null, body);
	}

	public EmailWindow(String fromAddress, String toAddress, String subject, Attachment[] attachments, String body) {
		this(fromAddress, toAddress, false, null, false, null, subject, attachments, body);
	}

	public EmailWindow(String fromAddress, String toAddress, boolean cc, boolean bcc, String subject, String body) {
		this(fromAddress, toAddress, cc, null, bcc, null, subject, null, body);
	}

	public EmailWindow(String fromAddress, String toAddress, boolean cc, boolean bcc, String subject, Attachment[] attachments, String body) {
		this(fromAddress, toAddress, cc, null, bcc, null, subject, attachments, body);
	}

	public EmailWindow(String fromAddress, String toAddress, boolean cc, String ccAddress, boolean bcc, String bccAddress, String subject, Attachment[] attachments,
			String body) {
		this(fromAddress, toAddress, cc, null, ccAddress, bcc, null, bccAddress, subject, attachments, body);
	}
	
	public EmailWindow(String fromAddress, String toAddress, boolean cc, String ccAddress, boolean bcc, String bccAddress, String subject, Attachment[] attachments,
			String body, boolean readonly) {
		this(fromAddress, toAddress, cc, null, ccAddress, bcc, null, bccAddress, subject, attachments, body, readonly);
	}

	public EmailWindow(String fromAddress, String toAddress, boolean cc, UIObject ccAddressUIObject, String ccAddress, boolean bcc, UIObject bccAddressUIObject, String bccAddress, String subject,
			Attachment[] attachments, String body) {
		this(fromAddress, toAddress, cc, ccAddressUIObject, ccAddress, bcc, bccAddressUIObject, bccAddress, subject, attachments, body, false);
	}

	public EmailWindow(String fromAddress, String toAddress, boolean cc, UIObject ccAddressUIObject, String ccAddress, boolean bcc, UIObject bccAddressUIObject, String bccAddress, String subject,
			Attachment[] attachments, String body, boolean readonly) {
		super();
		// The window's label key depends on the mode: view for readonly, send otherwise.
		if (readonly) {
			setLabel("esp-email-view-email");
		} else {
			setLabel("esp-email-send-email");
		}
		this.fromAddress = fromAddress;
		this.toAddress = toAddress;
		this.cc = cc;
		this.ccAddressUIObject = ccAddressUIObject;
		this.ccAddress = ccAddress;
		this.bcc = bcc;
		this.bccAddressUIObject = bccAddressUIObject;
		this.bccAddress = bccAddress;
		this.subject = subject;
		this.body = body;

		// A null array leaves the list empty; any null entries in the array are added as they are.
		if (attachments != null) {
			for (int i = 0; i < attachments.length; i++) {
				this.attachments.add(attachments[i]);
			}

		}

		// Attachments must already be copied here, because building the header reads the list to
		// lay out the attachments grid.
		addUIObject(getMailHeaderPanel(cc, bcc, readonly));
		addUIObject(getMailBodyPanel());
		addUIObject(getExtraUIObject());
		if (!readonly) {
			addUIObject(getMailFloatBar());
		}

		setLeft("centered");
		setTop("0px");

		// Runs after every panel is added, so each object returned by getUIObjects(true) is marked
		// readonly, including the header fields and the body editor.
		if (readonly) {
			ArrayList uiObjects = getUIObjects(true);
			for (int i = 0; i < uiObjects.size(); i++) {
				UIObject uiObject = (UIObject) uiObjects.get(i);
				uiObject.setReadonly(true);
			}
		}
	}

	private Panel getMailHeaderPanel(boolean cc, boolean bcc, boolean readonly) {
		Panel mailHeaderPanel = new Panel();
		mailHeaderPanel.setName(HEADER);
		mailHeaderPanel.setForceBorder(true);
		mailHeaderPanel.addUIObject(getMailHeaderGridLayout(cc, bcc));

		if (attachments != null) {
			mailHeaderPanel.addUIObject(getAttachmentsGrid(readonly));
		}

		return mailHeaderPanel;
	}

	private Panel getMailBodyPanel() {
		Panel mailBodyPanel = new Panel();
		mailBodyPanel.addUIObject(getMailBodyUIObject());
		// A null, empty or whitespace-only body leaves the editor without a value.
		if (body != null && body.trim().length() > 0) {
			mailBodyUIObject.setValueAsString(body);
		}
		return mailBodyPanel;
	}

	public UIObject getExtraUIObject() {
		return extraUIObject;
	}

	private FloatBar getMailFloatBar() {
		FloatBar bar = new FloatBar();
		bar.addAction(getSendAction());
		// Cancel only closes the window; nothing is sent.
		bar.addAction(new Action("button-cancel") {
			public boolean execute(DataObject dataObject) throws Exception {
				closeWindow(dataObject);
				return true;
			}
		}.setIcon("cancel.png"));
		return bar;
	}

	public Action getSendAction() {
		Action action = new Action("button-ok") {
			private static final long serialVersionUID = -6909461321043057849L;

			public boolean execute(DataObject dataObject) throws Exception {
				// The subject is read from the live field. A blank subject opens a confirmation
				// whose "yes" action sends; returning true here leaves this window open until
				// then.
				String subject = getSubjectField().getValue();
				if (subject == null || subject.trim().length() == 0) {
					dataObject.addUIObject(new ConfirmationWindow("msg-send-message-without-subject", new Action("yes") {
						@Override
						public boolean execute(DataObject dataObject) throws Exception {
							return sendMessage(dataObject);
						}
					}));
					return true;
				}
				return sendMessage(dataObject);
			}
		}.setIcon("tick.png").setValidationEnabled(true).setDefault(true);
		action.setName(SEND_ACTION);
		return action;
	}

	/**
	 * Turns validation on or off for the send action and for each EmailAddressField found with a
	 * recursive search.
	 */
	public void setValidation(boolean value) {
		ArrayList actions = getActions(true);
		for (Iterator iterator = actions.iterator(); iterator.hasNext();) {
			Action action = (Action) iterator.next();
			if (SEND_ACTION.equals(action.getName())) {
				action.setValidationEnabled(value);
			}
		}
		ArrayList emailAddressFields = getUIObjects(EmailAddressField.class, true);
		for (Iterator iterator = emailAddressFields.iterator(); iterator.hasNext();) {
			EmailAddressField emailAddressField = (EmailAddressField) iterator.next();
			emailAddressField.setValidate(value);
		}
	}
	
	/**
	 * preSendEmail runs before any field is read, so field changes it makes are sent. If the
	 * helper throws, postSendEmail, the close and the confirmation message are all skipped.
	 */
	public boolean sendMessage(DataObject dataObject) throws Exception {
		preSendEmail();

		MailHelper mailHelper = getMailHelper();
		// The cc and bcc fields are built on demand even when their rows are hidden; their values
		// are then the ccAddress and bccAddress passed to the constructor.
		mailHelper.sendMessage(getFromAddressField().getValue(), getToAddressField().getValue(), getCcAddressField().getValue(), getBccAddressField().getValue(), getSubjectField().getValue(),
				getMailBodyUIObject().getValue(), getAttachments(), null, getUrgentCheckBox().isChecked());

		postSendEmail();

		closeWindow(dataObject);

		dataObject.addUIObject(new Message("esp-msg-email-sent", "confirm"));
		return true;
	}

	private Panel getAttachmentsGrid(boolean readonly) { 
		Panel panel = new Panel();

		if (attachments.size() > 0) {
			ESPGridLayout attachmentsGrid = new ESPGridLayout();
			// The array has one label column plus three per attachment; two attachments give
			// length 7: 100, 18, 20, 4, 18, 20, 4.
			short[] columnWidths = new short[1 + attachments.size() * 3];
			columnWidths[0] = 100;
			// i advances by 3 per pass, so each pass fills one attachment's three columns: i = 0
			// fills 1..3 and i = 3 fills 4..6.
			for (int i = 0; i < attachments.size() * 3; i += 3) {
				columnWidths[i + 1] = 18;
				columnWidths[i + 2] = 20;
				columnWidths[i + 3] = 4;

			}
			attachmentsGrid.setColumnWidths(columnWidths);
			// The caption sits in row 0, column 0, sharing the first row with the first
			// attachments.
			attachmentsGrid.add(new Label("esp-email-attachments-submitted"), 0, 0);
			int row = 0;
			int column = 0;
			for (int i = 0; i < attachments.size(); i++) {
				Attachment attachment = attachments.get(i);
				// A row holds at most eight attachments. For the ninth (index 8), column reaches
				// 8, so row becomes 1 and column resets to 0. Its icon lands in grid column 1 and
				// its name in column 2; the third column of each group stays empty.
				if (column > 7) {
					row++;
					column = 0;
				}
				attachmentsGrid.add(attachment.getIcon(), row, column * 3 + 1);
				attachmentsGrid.add(new Label(attachment.getName()), row, column * 3 + 2);
				column++;
			}
			panel.addUIObject(attachmentsGrid);
		}
		// The upload controls are shown only in editable mode, under a fixed name so they can be
		// removed later.
		if (!readonly) {
			ESPGridLayout addAttachmentsGrid = new ESPGridLayout();
			addAttachmentsGrid.setName(UPLOAD_ATTACHMENT_GRID);
			addAttachmentsGrid.setColumnWidths(new short[] { 100 });
			// Declared final because the anonymous OK action reads it.
			final FileSelectionField addAttachmentField = new FileSelectionField(null);
			Label addAttachmentFieldLabel = new Label("esp-email-add-attachment");
			addAttachmentsGrid.add(addAttachmentFieldLabel, 0, 0);
			addAttachmentsGrid.add(addAttachmentField, 0, 1);
			addAttachmentsGrid.add(new Action("OK") {
				public boolean execute(DataObject dataObject) throws Exception {
					byte[] bytes = addAttachmentField.getFileContent(dataObject);
					// An empty upload is ignored; a non-empty one rebuilds the header through
					// addAttachment.
					if (bytes.length > 0) {
						addAttachment(addAttachmentField.getFileName(), bytes);
					}
					return true;
				}
			}, 0, 2);

			panel.addUIObject(addAttachmentsGrid);
		}
		
		return panel;
	}

	/**
	 * Only disabling has an effect; passing true does not restore a grid that was already removed.
	 */
	public void setUploadAttachmentsEnabled(boolean value) {
		if (!value) {
			removeUIObjects(UIObject.class, UPLOAD_ATTACHMENT_GRID, true);
		}
	}

	public void addAttachment(String name, byte[] bytes) {
		// Every upload gets the same generic content type, whatever its file name.
		Attachment attachment = new Attachment(name, "application/octet-stream", bytes);
		attachments.add(attachment);
		// The header is rebuilt in editable mode. Because the field getters return cached
		// instances, the rebuilt header reuses them, so values already typed survive.
		Panel header = (Panel) getUIOBjectByName(Panel.class, HEADER);
		replaceUIObject(header, getMailHeaderPanel(cc, bcc, false));
	}

	public MailHelper getMailHelper() {
		if (mailHelper != null) {
			return mailHelper;
		}
		return new MailHelper();
	}

	public EmailAddressField getFromAddressField() {
		if (fromAddressField == null) {
			fromAddressField = new EmailAddressField(null, fromAddress);
			// The sender field is locked when a non-blank from address was given, and editable
			// otherwise.
			fromAddressField.setDisabled(fromAddress != null && fromAddress.trim().length() > 0);
		}
		// Marked mandatory on every call, not only at creation.
		fromAddressField.setMandatory(true);
		return fromAddressField;
	}

	public EmailAddressField getToAddressField() {
		if (toAddressField == null) {
			toAddressField = new EmailAddressField(null, toAddress);
			// Copies the value of the object that raised the change into the cached field, which
			// sendMessage reads.
			toAddressField.addOnChangeListener(new EventListener() {
				public void event(UIObject uiObject, String event) throws Exception {
					EmailAddressField emailAddressField = (EmailAddressField) uiObject;
					toAddressField.setValue(emailAddressField.getValue());
				}
			});
		}
		toAddressField.setMandatory(true);
		return toAddressField;
	}

	public EmailAddressField getCcAddressField() {
		if (ccAddressField == null) {
			ccAddressField = new EmailAddressField(null, ccAddress);
			ccAddressField.addOnChangeListener(new EventListener() {
				public void event(UIObject uiObject, String event) throws Exception {
					EmailAddressField emailAddressField = (EmailAddressField) uiObject;
					ccAddressField.setValue(emailAddressField.getValue());
				}
			});
		}
		return ccAddressField;
	}

	public EmailAddressField getBccAddressField() {
		if (bccAddressField == null) {
			bccAddressField = new EmailAddressField(null, bccAddress);
			bccAddressField.addOnChangeListener(new EventListener() {
				public void event(UIObject uiObject, String event) throws Exception {
					EmailAddressField emailAddressField = (EmailAddressField) uiObject;
					bccAddressField.setValue(emailAddressField.getValue());
				}
			});
		}
		return bccAddressField;
	}

	public Field getSubjectField() {
		if (subjectField == null) {
			// A non-blank subject is also set explicitly through setValueAsString just below.
			subjectField = new Field(null, "text", "esp-email-subject", subject, 80);
			subjectField.setDiscardLabel(true);
			subjectField.setLabelWidth(100);
			if (subject != null && subject.trim().length() > 0) {
				subjectField.setValueAsString(subject);
			}
			subjectField.addOnChangeListener(new EventListener() {
				public void event(UIObject uiObject, String event) throws Exception {
					Field subjectField = (Field) uiObject;
					EmailWindow.this.subjectField.setValue(subjectField.getValue());
				}
			});
		}
		return subjectField;
	}

	private ESPGridLayout getMailHeaderGridLayout(boolean cc, boolean bcc) {
		ESPGridLayout grid = new ESPGridLayout();
		// The subject row splits the columns: the field goes in column 1 and the urgent box in
		// column 2. The address rows use the longer add form with extra span arguments and center
		// anchoring.
		grid.setColumnWidths(new short[] { 100, 521, 100 });

		// From
		grid.add(getFromAddressUIObject(), 0, 0);
		grid.add(getFromAddressField(), 0, 1, 1, 2, ESPGridLayoutConstraints.GRID_ANCHOR_CENTER);

		// To
		grid.add(getToAddressUIObject(), 1, 0);
		grid.add(getToAddressField(), 1, 1, 1, 2, ESPGridLayoutConstraints.GRID_ANCHOR_CENTER);

		// Rows 0 and 1 are fixed; cc and bcc take the next rows only when enabled. So the subject
		// lands on row 2, 3 or 4; with cc only, cc is row 2 and the subject is row 3.
		int row = 2;
		if (cc) {
			grid.add(getCcAddressUIObject(), row, 0);
			grid.add(getCcAddressField(), row, 1, 1, 2, ESPGridLayoutConstraints.GRID_ANCHOR_CENTER);
			row++;
		}

		if (bcc) {
			grid.add(getBccAddressUIObject(), row, 0);
			grid.add(getBccAddressField(), row, 1, 1, 2, ESPGridLayoutConstraints.GRID_ANCHOR_CENTER);
			row++;
		}

		grid.add(getSubjectLabel(), row, 0);
		grid.add(getSubjectField(), row, 1);
		grid.add(getUrgentCheckBox(), row, 2);
		return grid;
	}

	public CheckBox getUrgentCheckBox() {
		if (urgentCheckBox == null) {
			urgentCheckBox = new CheckBox("esp-mail-urgent");
			urgentCheckBox.setOrientationCheckBFirst();
			urgentCheckBox.addOnChangeListener(new EventListener() {
				public void event(UIObject uiObject, String event) throws Exception {
					CheckBox checkBox = (CheckBox) uiObject;
					EmailWindow.this.urgentCheckBox.setValue(checkBox.getValueAsBoolean());
				}
			});
		}
		return urgentCheckBox;
	}

	public UIObject getFromAddressUIObject() {
		// Unlike the other captions, this one cannot be replaced and is a new label on each call.
		return new Label("esp-email-from");
	}

	public UIObject getToAddressUIObject() {
		if (toAddressUIObject != null) {
			return toAddressUIObject;
		}
		return new Label("esp-email-to");
	}

	public UIObject getCcAddressUIObject() {
		if (ccAddressUIObject != null) {
			return ccAddressUIObject;
		}
		return new Label("esp-email-cc");
	}

	public UIObject getBccAddressUIObject() {
		if (bccAddressUIObject != null) {
			return bccAddressUIObject;
		}
		return new Label("esp-email-bcc");
	}

	/**
	 * Built once with fixed length, height and full width; its change listener writes the edited
	 * value back into the cached editor.
	 */
	public InputComponent getMailBodyUIObject() {
		if (mailBodyUIObject == null) {
			mailBodyUIObject = new HTMLEditor("e-mail");
			mailBodyUIObject.setLength(72);
			mailBodyUIObject.setHeight(23);
			mailBodyUIObject.setDiscardLabel(true);
			mailBodyUIObject.setWidth("100%");
			mailBodyUIObject.addOnChangeListener(new EventListener() {
				public void event(UIObject uiObject, String event) throws Exception {
					HTMLEditor htmlEditor = (HTMLEditor) uiObject;
					mailBodyUIObject.setValueAsString(htmlEditor.getValue());
				}
			});
		}
		return mailBodyUIObject;
	}

	private Label getSubjectLabel() {
		return new Label("esp-email-subject");
	}

	/**
	 * Empty hooks that sendMessage calls just after and just before the helper sends.
	 */
	public void postSendEmail() throws Exception {

	}

	public void preSendEmail() throws Exception {

	}

	/**
	 * Copies the list into a new array in list order; an empty list gives a zero-length array.
	 */
	public Attachment[] getAttachments() {
		Attachment[] attachments = new Attachment[this.attachments.size()];
		int nr = 0;
		for (Iterator iterator = this.attachments.iterator(); iterator.hasNext();) {
			Attachment attachment = (Attachment) iterator.next();
			attachments[nr] = attachment;
			nr++;
		}
		return attachments;
	}

	/**
	 * Only appends to the list; unlike the name-and-bytes overload, it does not rebuild the
	 * header.
	 */
	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
	}

	public void addAttachments(ArrayList attachments) {
		this.attachments.addAll(attachments);
	}

	/**
	 * Stores the caller's list itself, so later changes through either reference affect both; the
	 * header is not rebuilt.
	 */
	public void replaceAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}
}
