/*
 * Provides the Swing editor for an LDAP node that can run a search or a delete. display builds the
 * form once, then loads the transaction, connection, search and current-user fields and the error
 * node from the LDAPNode stored under "ldap.key". Execute Now passes every field through the test
 * exec, validates the form, calls LDAPNode.runLDAP or LDAPNode.deleteLDAP inside a processing
 * dialog, and stores the returned string as the node's return value. save copies every field back
 * into the LDAPNode after saving the node response.
 */
package com.jalrivio.utils.view;

import com.itko.lisa.editor.CustomEditor;
import com.itko.lisa.editor.NodeListDropdown;
import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.gui.LisaGuiPanel;
import com.itko.lisa.gui.LisaPrefs;
import com.itko.lisa.gui.ViewResultMasterPanel;
import com.itko.lisa.test.TestExec;
import com.itko.util.StrUtil;
import com.itko.util.swing.Borders;
import com.itko.util.swing.GridBagHelper;
import com.itko.util.swing.PrefillCombo;
import com.itko.util.swing.panels.ProcessingCallback;
import com.itko.util.swing.panels.ProcessingDialogCancelledException;
import com.jalrivio.utils.controller.LDAPNode;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LDAPNodeEditor extends CustomEditor 
{

	protected static Log log = LogFactory.getLog(LDAPNodeEditor.class);
	private JPanel editor;
	private ViewResultMasterPanel results;
	/**
	 * Transaction choice. The two items added in setupEditor are the only values isEditorValid
	 * accepts, and display treats a null value here as meaning the form is not built yet.
	 */
	private PrefillCombo LDAPTxn;
	private PrefillCombo LDAPHostCB;
	private PrefillCombo LDAPPortCB;
	private PrefillCombo LDAPLoginDNCB;
	private PrefillCombo LDAPPasswordCB;
	private PrefillCombo LDAPSearchBaseCB;
	private PrefillCombo LDAPSearchFilterCB;
	private PrefillCombo LDAPAttributeListCB;
	private PrefillCombo currentUserCB;
	private NodeListDropdown onError;
	
    /**
     * The editor and results panels must exist before they are added, so both setup calls come
     * first.
     */
    private void setup() 
    {
        setupEditor();
        setupResponseEditor();
        setLayout(new BorderLayout());
        add(editor, BorderLayout.NORTH);
        add(results, BorderLayout.CENTER);
    }

    private void setupEditor() 
    {
        // Each combo key is the runtime class name plus a suffix, for example
        // "com.jalrivio.utils.view.LDAPNodeEditor.LDAPTxn" here, so a subclass would get its own
        // keys. Unlike the JSON and command editors, these combos are built with false and
        // saveCurrentEntry is not called.
        LDAPTxn = new PrefillCombo(40, getClass().getName() + ".LDAPTxn", null, null, LisaPrefs.getLisaPrefsObj(), false,
                this);
        LDAPTxn.getCombo().addItem("LDAP Search");
        LDAPTxn.getCombo().addItem("LDAP Delete");
        // Default selection, which display keeps when the stored transaction is empty or null.
        LDAPTxn.getCombo().setSelectedItem("LDAP Search");
        
        LDAPHostCB = new PrefillCombo(40, getClass().getName() + ".LDAPHost", null, null, LisaPrefs.getLisaPrefsObj(), false,
                this);
        
        LDAPPortCB = new PrefillCombo(40, getClass().getName() + ".LDAPPort", null, null, LisaPrefs.getLisaPrefsObj(), false,
                this);
        
        LDAPLoginDNCB = new PrefillCombo(40, getClass().getName() + ".LDAPLoginDN", null, null, LisaPrefs.getLisaPrefsObj(), false,
                this);
        
        LDAPPasswordCB = new PrefillCombo(40, getClass().getName() + ".LDAPPassword", null, null, LisaPrefs.getLisaPrefsObj(), false,
                this);
        
        LDAPSearchBaseCB = new PrefillCombo(40, getClass().getName() + ".LDAPSearchBase", null, null, LisaPrefs.getLisaPrefsObj(), false,
                this);
        
        LDAPSearchFilterCB = new PrefillCombo(40, getClass().getName() + ".LDAPSearchFilter", null, null, LisaPrefs.getLisaPrefsObj(), false,
                this);
        
        LDAPAttributeListCB = new PrefillCombo(40, getClass().getName() + ".LDAPAttributeList", null, null, LisaPrefs.getLisaPrefsObj(), false,
                this);
        
        currentUserCB = new PrefillCombo(40, getClass().getName() + ".currentUser", null, null, LisaPrefs.getLisaPrefsObj(), false,
                this);
        
        onError = new NodeListDropdown("On Error: ");
        // An empty choice is disallowed and a property is allowed. isEditorValid still requires a
        // current node.
        onError.setAllowEmpty(false);
        onError.setAllowProperty(true);

        // Build the editor panel
        editor = new JPanel(new GridBagLayout());
        editor.setBorder(Borders.createGroupBox(null));
        GridBagHelper.addRow2GB(editor, new JLabel("Txn:           "), LDAPTxn.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Host:           "), LDAPHostCB.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Port:           "), LDAPPortCB.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Login DN:       "), LDAPLoginDNCB.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Password:       "), LDAPPasswordCB.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Search Base:    "), LDAPSearchBaseCB.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Search Filter:  "), LDAPSearchFilterCB.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Attribute List: "), LDAPAttributeListCB.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Current User:   "), currentUserCB.getComponent());
        // The error dropdown takes a full row of its own, and the Execute Now button is added as
        // the last row below it.
        GridBagHelper.addRow2GB(editor, onError);

        JButton trymeB = new JButton("Execute Now");
        trymeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                execute();
            }
        });
        GridBagHelper.addRow2GB(editor, trymeB);
    }

    private void setupResponseEditor() 
    {
        results = new ViewResultMasterPanel(false, true);
    }

    private void execute() 
    { 
		TestNodeInfo ni;
		ni = (TestNodeInfo) getController();
		final TestCaseInfo tci = ni.getTestCaseInfo();
		final TestExec ts = tci.getTestExec();
		// Every field, including the password, goes through parseInState before validation. The
		// callback uses these parsed values, while isEditorValid checks the raw combo text.
		final String txn =  ts.parseInState(LDAPTxn.getText());		
		final String host =  ts.parseInState(LDAPHostCB.getText());
		final String port =  ts.parseInState(LDAPPortCB.getText());
		final String login =  ts.parseInState(LDAPLoginDNCB.getText());
		final String password =  ts.parseInState(LDAPPasswordCB.getText());
		final String searchBase =  ts.parseInState(LDAPSearchBaseCB.getText());
		final String searchFilter =  ts.parseInState(LDAPSearchFilterCB.getText());
		final String attrList =  ts.parseInState(LDAPAttributeListCB.getText());
		final String curUser =  ts.parseInState(currentUserCB.getText());
		
        String msg = isEditorValid();
        // On a validation message nothing runs and the results view is not refreshed.
        if (msg != null) 
        {
            LisaGuiPanel.infoMsg(this, getName(), msg);
            return;
        }

        try 
        {
            // Both LDAP calls run inside the processing dialog's callback. The captured final
            // strings are what it reads.
            LisaGuiPanel.doProcessingDialog(getName(), this, "Calling LDAP", new ProcessingCallback() 
            {
                public void doCallback(Object requestObject) throws Throwable 
                {
                    String responseString = null;
                    
                    System.out.println("LDAPNodeEditor execute - txn=" + txn);
                    // Only the exact, case-sensitive text "LDAP Search" runs a search. Any other
                    // value, including "LDAP Delete" or null, takes the delete branch.
                    // isEditorValid limits the raw text to the two names, but this test looks at
                    // the parsed value.
                    if (txn != null && txn.equals("LDAP Search"))
                    {
                        // Host and port are passed as strings, in the same order as the form rows;
                        // the returned string becomes the node's return value.
                        responseString = LDAPNode.runLDAP(host,
                                                          port,
                                                          login, 
                                                          password, 
                                                          searchBase, 
                                                          searchFilter,
                                                          attrList,
                                                          curUser);
                    }
                    else
                    {
                        System.out.println("LDAPNodeEditor execute - Need to do LDAP Delete");
                        System.out.println("LDAPNodeEditor execute - searchFilter=" + searchFilter);
                        System.out.println("LDAPNodeEditor execute - attrList=" + attrList);
                        // Delete receives the same eight arguments as search, in the same order.
                        responseString = LDAPNode.deleteLDAP(host,
                                                          port,
                                                          login, 
                                                          password, 
                                                          searchBase, 
                                                          searchFilter,
                                                          attrList,
                                                          curUser);
                    }

                    // Reached only when the chosen call returns; a thrown error skips it and goes
                    // to the error dialog below.
                    ni.setRet(responseString);
                }
            }, true);
        } 
        catch (ProcessingDialogCancelledException can) 
        {
            // On cancel this code only logs; nothing here stops the callback.
            log.info("You gave up, but the LDAP Call will continue until it completes in the background.");
        } 
        catch (Throwable tw) 
        {
            // The message shown is the Throwable's own message after a fixed prefix, with the
            // Throwable passed along.
            LisaGuiPanel.errorMsg(this, getName(), "Error executing LDAP Request:  " + tw.getMessage(), tw);
        }
        
        // Runs after success, cancel or error. No results.save call comes before it in this
        // editor.
        results.setNodeInfo(tci, ni);
    }
    
	/**
	 * Builds the form on first use, then fills it from the LDAPNode, which must be present under
	 * "ldap.key".
	 */
	public void display() 
	{
		if (LDAPTxn == null) 
		{
            setup();
        }

        // grab and display the input values
        TestNodeInfo ni = (TestNodeInfo) getController();
        LDAPNode ldap = (LDAPNode) ni.getAttribute("ldap.key");
                
        // A stored transaction is applied only when it is neither empty nor null. Otherwise the
        // combo keeps what it already showed, which on first display is "LDAP Search".
        if (!"".equals(ldap.getLDAPTxn()) && ldap.getLDAPTxn() != null)
        {
            LDAPTxn.setText(ldap.getLDAPTxn());
        }
        
        // The remaining fields are copied without such a check, so an empty stored value replaces
        // what the combo held.
        LDAPHostCB.setText(ldap.getLDAPHost());
        LDAPPortCB.setText(ldap.getLDAPPort());
        LDAPLoginDNCB.setText(ldap.getLDAPLoginDN());
        LDAPPasswordCB.setText(ldap.getLDAPPassword());
        LDAPSearchBaseCB.setText(ldap.getLDAPSearchBase());
        System.out.println("LDAPNodeEditor display - ldap.getLDAPTxn() =" + ldap.getLDAPTxn());
        LDAPSearchFilterCB.setText(ldap.getLDAPSearchFilter());
        LDAPAttributeListCB.setText(ldap.getLDAPAttributeList());
        
        currentUserCB.setText(ldap.getCurrentUser());
        
        // now that we've set things up, set up the lists correct as well
        onError.setList(ni.getTestCaseInfo().getNodes());
        onError.setCurrentNodeName(ldap.getErrorNode());

        // view the node information
        results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}

	/**
	 * Checks the fields in a fixed order and returns the message of the first one that fails, or
	 * null: transaction, host, login DN, password, search base, search filter, attribute list,
	 * current user, then error node. The port field is not among them, and the same list applies
	 * to both search and delete.
	 */
	public String isEditorValid() 
	{
        System.out.println("LDAPNodeEditor isEditorValid LDAPTxn="+LDAPTxn.getText());
        
        // The transaction must equal one of the two names exactly. For example, "ldap search" in
        // lower case or with a trailing space is rejected here.
        if (StrUtil.isEmpty(LDAPTxn.getText()) ||
            (LDAPTxn.getText().equals("LDAP Search") == false &&
             LDAPTxn.getText().equals("LDAP Delete") == false))
        {
            return "Need a Transaction Type. Valid values are <LDAP Search> or <LDAP Delete>";
        }
        else
        {
            if (StrUtil.isEmpty(LDAPHostCB.getText())) 
            {
                return "Need a host";
            }
        
            if (StrUtil.isEmpty(LDAPLoginDNCB.getText())) 
            {
                return "Need a Login DN";
            }
        
            if (StrUtil.isEmpty(LDAPPasswordCB.getText())) 
            {
                return "Need a Password";
            }
        
            if (StrUtil.isEmpty(LDAPSearchBaseCB.getText())) 
            {
                return "Need a Search Base";
            }

            System.out.println("LDAPNodeEditor isEditorValid - LDAPTxn.getText()="+LDAPTxn.getText());
            System.out.println("LDAPNodeEditor isEditorValid - in  LDAP Search loop");
    	    if (StrUtil.isEmpty(LDAPSearchFilterCB.getText())) 
    	    {
    	        return "Need a Search Filter";
    	    }
        
            if (StrUtil.isEmpty(LDAPAttributeListCB.getText())) 
            {
                return "Need an Attribute List";
            }
        
            if (StrUtil.isEmpty(currentUserCB.getText())) 
            {
                return "Need a Current User";
            }
        
            if (onError.getCurrentNode() == null) 
            {
                return "Please provide an On Error Node";
            }
        }
        
        return null; //all ok
	}

	/**
	 * Reads every combo, so display must have built the form first. The current return value is
	 * saved as the node response, then all fields and the error node name are written into the
	 * LDAPNode, including an empty transaction that display would not load.
	 */
	public void save() 
	{
        final TestNodeInfo ni = (TestNodeInfo) getController();

        ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());
        
        LDAPNode ldap = (LDAPNode) ni.getAttribute("ldap.key");
        
        ldap.setLDAPTxn(LDAPTxn.getText());
        ldap.setLDAPHost(LDAPHostCB.getText());
        ldap.setLDAPPort(LDAPPortCB.getText());
        ldap.setLDAPLoginDN(LDAPLoginDNCB.getText());
        ldap.setLDAPPassword(LDAPPasswordCB.getText());
        ldap.setLDAPSearchBase(LDAPSearchBaseCB.getText());
        ldap.setLDAPSearchFilter(LDAPSearchFilterCB.getText());
        ldap.setLDAPAttributeList(LDAPAttributeListCB.getText());
        ldap.setCurrentUser(currentUserCB.getText());
        ldap.setErrorNode(onError.getCurrentNodeName());
	}
}
