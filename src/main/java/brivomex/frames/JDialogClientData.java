/*
 * Collects a client's contact details, notes and two addresses in a form, then stores them either
 * as a new client or by updating the client passed in. Each constructor builds the widgets through
 * initComponents, fills them, and ends with finishSetup, which wires the city suggestions and the
 * same-as-billing switch. On Save, the typed city, state, county and country are matched to a
 * stored location or turned into a new one, and the client is written. After that, saved becomes
 * true and the dialog closes. Cancel closes with saved still false, and an error keeps the dialog
 * open with saved still false.
 */
package brivomex.frames;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.State;
import brivomex.entities.StateEntity;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.frames.autosuggesterdata.SBACCountries;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Adds or edits a client with its billing and shipping addresses. saved tells the caller
 * whether the client was stored; picking a suggested city fills its state, county and country.
 */
public class JDialogClientData extends JDialog {

    /**
     * Read by the caller once the dialog has closed; only a completed save sets it, so Cancel or
     * closing the window leaves it false.
     */
    public boolean saved = false;
    /**
     * Null for a new client until the save creates one; for an edit, it is the object passed in,
     * whose fields save overwrites before writing it back.
     */
    private Client client = null;

    /**
     * A new client; the callers may put the typed name in through setName before showing it.
     */
    public JDialogClientData(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("Add Client");
        // A new client starts with the application's default country in the billing address; the
        // shipping country stays empty, and save never reads it while the box is checked.
        billingCountryField.setText(Common.country);
        // Checked before finishSetup runs, so updateShippingFields there starts with the shipping
        // inputs disabled.
        sameAsBillingCheckBox.setSelected(true);
        finishSetup();
    }

    /**
     * An existing client, changed in place when saved.
     */
    public JDialogClientData(Client client, boolean editable, Dialog parent, boolean modal) {
        super(parent, modal);
        this.client = client;
        initComponents();
        setTitle("Edit Client");
        nameField.setText(client.getName());
        contactField.setText(client.getContact());
        emailField.setText(client.getEmail());
        phoneField.setText(client.getTelephone());
        billingAddressField.setText(client.getBillingAddress());
        billingZipField.setText(client.getBillingZip());
        // When the client has a stored location, the city shown is that location's city and the
        // separate city string is ignored; without a location only that string is shown, and
        // state, county and country stay empty.
        showState(client.getBillingState(), client.getBillingCity(), billingCityField, billingStateField,
                billingCountyField, billingCountryField);
        shippingAddressField.setText(client.getShippingAddress());
        shippingZipField.setText(client.getShippingZip());
        showState(client.getShippingState(), client.getShippingCity(), shippingCityField, shippingStateField,
                shippingCountyField, shippingCountryField);
        detailsArea.setText(client.getDetails());
        publicDetailsArea.setText(client.getDetailsPublic());
        // Checked only when both locations exist, share the same id, and the address and zip texts
        // match; e.g. the same location with zip 10001 against 10002 leaves it unchecked so the
        // shipping fields stay editable, and a null location on either side does too.
        sameAsBillingCheckBox.setSelected(client.getBillingState() != null && client.getShippingState() != null
                && client.getBillingState().getId() == client.getShippingState().getId()
                && billingAddressField.getText().equals(shippingAddressField.getText())
                && billingZipField.getText().equals(shippingZipField.getText()));
        finishSetup();
    }

    /**
     * After a successful save of a new client this is the object Client.createWithStates returned;
     * before that, and after a cancel, it is null.
     */
    public Client getClient() {
        return client;
    }

    /**
     * The invoice and estimate dialogs hand the typed client name over through this call.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        // nameField is null until initComponents has run, so a call made earlier only sets the
        // component name.
        if (nameField != null) {
            nameField.setText(name);
        }
    }

    /**
     * Shared last step of both constructors; it must come after initComponents and after the check
     * box has its first state, because it reads both.
     */
    private void finishSetup() {
        updateShippingFields();
        // Picking a city from the suggestions fires this observer, which copies that location's
        // state, county and country into the fields of the same address.
        billingCityField.getSbTextField().addSelectionObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                fillFromCity(billingCityField, billingStateField, billingCountyField, billingCountryField);
            }
        });
        shippingCityField.getSbTextField().addSelectionObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                fillFromCity(shippingCityField, shippingStateField, shippingCountyField, shippingCountryField);
            }
        });
        SBSwingUtils.enableTabTraversal(detailsArea);
        SBSwingUtils.enableTabTraversal(publicDetailsArea);
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
    }

    private void showState(StateEntity state, String city, SBACPanelTextField cityField, JTextField stateField,
            JTextField countyField, SBACPanelTextField countryField) {
        if (state != null) {
            // Null city and country on the location show as empty text; state and county are
            // passed through as they are.
            cityField.setText(state.getCity() == null ? "" : state.getCity());
            stateField.setText(state.getState());
            countyField.setText(state.getCounty());
            countryField.setText(state.getCountry() == null ? "" : state.getCountry());
        } else {
            cityField.setText(city == null ? "" : city);
        }
    }

    private void fillFromCity(SBACPanelTextField cityField, JTextField stateField, JTextField countyField,
            SBACPanelTextField countryField) {
        // Does nothing when no entry is selected or the entry does not hold a location, so a city
        // typed without picking a suggestion leaves the other fields as they were.
        AutosuggesterItem item = cityField.getSbTextField().getSelectedItem();
        if (item != null && item.getObj() instanceof StateEntity) {
            StateEntity state = (StateEntity) item.getObj();
            stateField.setText(state.getState());
            countyField.setText(state.getCounty());
            countryField.setText(state.getCountry());
        }
    }

    private void updateShippingFields() {
        // Disabling only blocks typing; the shipping texts stay, and save ignores them while the
        // box is checked, copying the billing values instead.
        boolean enabled = !sameAsBillingCheckBox.isSelected();
        shippingAddressField.setEnabled(enabled);
        shippingZipField.setEnabled(enabled);
        shippingCityField.getSbTextField().setEnabled(enabled);
        shippingStateField.setEnabled(enabled);
        shippingCountyField.setEnabled(enabled);
        shippingCountryField.getSbTextField().setEnabled(enabled);
    }

    /**
     * Adds a label and its field to one of the two columns of the form.
     */
    private void addRow(int column, int row, String label, Component field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Each form column uses two grid columns, label then field: addRow(1, 2, ...) puts the
        // label at gridx 2 and the field at gridx 3, both on gridy 2.
        gridBagConstraints.gridx = column * 2;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The wider left inset on the second column separates it from the first.
        gridBagConstraints.insets = new Insets(5, (column == 0) ? 5 : 20, 5, 5);
        fieldsPanel.add(new JLabel(label), gridBagConstraints);

        // Scroll panes holding the text areas get 60 pixels of height and single-line fields 25,
        // all 200 wide.
        field.setPreferredSize(new Dimension(200, (field instanceof JScrollPane) ? 60 : 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = column * 2 + 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(field, gridBagConstraints);
    }

    private void initComponents() {

        fieldsPanel = new JPanel();
        nameField = new JTextField();
        contactField = new JTextField();
        emailField = new JTextField();
        phoneField = new JTextField();
        billingLabel = new JLabel();
        billingAddressField = new JTextField();
        billingZipField = new JTextField();
        // Each city and country input is its own suggestion panel over the shared
        // Common.connection; the two city panels are the ones finishSetup observes.
        billingCityField = new SBACPanelTextField(new SBACCities(Common.connection), false, false);
        billingStateField = new JTextField();
        billingCountyField = new JTextField();
        billingCountryField = new SBACPanelTextField(new SBACCountries(Common.connection), false, false);
        sameAsBillingCheckBox = new JCheckBox();
        shippingAddressField = new JTextField();
        shippingZipField = new JTextField();
        shippingCityField = new SBACPanelTextField(new SBACCities(Common.connection), false, false);
        shippingStateField = new JTextField();
        shippingCountyField = new JTextField();
        shippingCountryField = new SBACPanelTextField(new SBACCountries(Common.connection), false, false);
        detailsScroll = new JScrollPane();
        detailsArea = new JTextArea();
        publicDetailsScroll = new JScrollPane();
        publicDetailsArea = new JTextArea();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        fieldsPanel.setLayout(new GridBagLayout());

        nameField.setName("tfClient");
        addRow(0, 0, "Client Name", nameField);
        addRow(0, 1, "Contact", contactField);
        addRow(0, 2, "Email", emailField);
        addRow(0, 3, "Phone", phoneField);

        detailsArea.setRows(3);
        detailsArea.setLineWrap(true);
        detailsArea.setWrapStyleWord(true);
        detailsScroll.setViewportView(detailsArea);
        // The detail areas take column 1 at rows 0 and 2, beside name and email; rows 1 and 3 on
        // that side stay empty.
        addRow(1, 0, "Details", detailsScroll);

        publicDetailsArea.setRows(3);
        publicDetailsArea.setLineWrap(true);
        publicDetailsArea.setWrapStyleWord(true);
        publicDetailsScroll.setViewportView(publicDetailsArea);
        addRow(1, 2, "Public Details", publicDetailsScroll);

        billingLabel.setFont(billingLabel.getFont().deriveFont(Font.BOLD));
        billingLabel.setText("Billing Address");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        // The heading spans both grid columns of the billing side, above its Address row at gridy
        // 5.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 5, 5, 5);
        fieldsPanel.add(billingLabel, gridBagConstraints);

        sameAsBillingCheckBox.setFont(sameAsBillingCheckBox.getFont().deriveFont(Font.BOLD));
        sameAsBillingCheckBox.setText("Shipping Address same as Billing");
        sameAsBillingCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateShippingFields();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // Starting at gridx 2, the check box heads the shipping column on the same row as the
        // billing heading.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 16, 5, 5);
        fieldsPanel.add(sameAsBillingCheckBox, gridBagConstraints);

        addRow(0, 5, "Address", billingAddressField);
        addRow(0, 6, "Zip", billingZipField);
        addRow(0, 7, "City", billingCityField);
        addRow(0, 8, "State", billingStateField);
        addRow(0, 9, "County", billingCountyField);
        addRow(0, 10, "Country", billingCountryField);

        addRow(1, 5, "Address", shippingAddressField);
        addRow(1, 6, "Zip", shippingZipField);
        addRow(1, 7, "City", shippingCityField);
        addRow(1, 8, "State", shippingStateField);
        addRow(1, 9, "County", shippingCountyField);
        addRow(1, 10, "Country", shippingCountryField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        // Only the fields panel has weights, so extra window space goes to the form and not to the
        // button row.
        getContentPane().add(fieldsPanel, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        saveButton.setText("Save");
        saveButton.setName("bSave");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                save(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // The weight on Save pushes it and Cancel toward the right edge.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Cancel closes without touching saved or the client.
                dispose();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Returns the stored location with this state, county and city when its country matches too;
     * otherwise a new, unsaved one (id 0) that the save creates.
     */
    private StateEntity findState(String city, String state, String county, String country) throws Exception {
        // The country is compared here: a stored location with a null country counts as empty, so
        // a blank country field matches it, while any other country text yields a new location
        // even when state, county and city match.
        StateEntity found = State.findByLocation(Common.connection.getConnection(), state, county, city);
        if (found != null && country.equals(found.getCountry() == null ? "" : found.getCountry())) {
            return found;
        }
        StateEntity location = new StateEntity();
        location.setCity(city);
        location.setState(state);
        location.setCounty(county);
        location.setCountry(country);
        return location;
    }

    /**
     * New clients go through Client.createWithStates, which also creates their new locations;
     * an edited client has its new locations created here and is then updated in place.
     */
    private void save(ActionEvent evt) {
        // Only the name is required; every other field may be left empty.
        String name = nameField.getText().trim();
        if (name.isEmpty()) {
            Messages.showError(this, "Please supply the client's name", "Error");
            return;
        }
        try {
            boolean isNew = (client == null);
            // An edit writes straight into the client passed in, so that object holds the typed
            // values from here on.
            Client target = isNew ? new Client() : client;
            target.setName(name);
            target.setContact(contactField.getText().trim());
            target.setEmail(emailField.getText().trim());
            target.setTelephone(phoneField.getText().trim());
            // Details are kept as typed, untrimmed, unlike the one-line fields.
            target.setDetails(detailsArea.getText());
            target.setDetailsPublic(publicDetailsArea.getText());

            String bCity = billingCityField.getText().trim();
            String bState = billingStateField.getText().trim();
            String bCounty = billingCountyField.getText().trim();
            String bCountry = billingCountryField.getText().trim();
            // The location is resolved from the four trimmed texts only; street address and zip
            // are stored on the client, not in the location.
            StateEntity billingState = findState(bCity, bState, bCounty, bCountry);
            target.setBillingAddress(billingAddressField.getText().trim());
            target.setBillingZip(billingZipField.getText().trim());
            target.setBillingCity(bCity);
            target.setBillingState(billingState);

            // With the box checked, the shipping side copies billing and shares the very same
            // location object, so only one location is looked up or built.
            if (sameAsBillingCheckBox.isSelected()) {
                target.setShippingAddress(target.getBillingAddress());
                target.setShippingZip(target.getBillingZip());
                target.setShippingCity(bCity);
                target.setShippingState(billingState);
            } else {
                String sCity = shippingCityField.getText().trim();
                String sState = shippingStateField.getText().trim();
                String sCounty = shippingCountyField.getText().trim();
                String sCountry = shippingCountryField.getText().trim();
                // Identical texts reuse the billing location instead of a second lookup; e.g. two
                // addresses in the same city with different streets and zips still share one
                // location.
                boolean sameLocation = sCity.equals(bCity) && sState.equals(bState)
                        && sCounty.equals(bCounty) && sCountry.equals(bCountry);
                target.setShippingAddress(shippingAddressField.getText().trim());
                target.setShippingZip(shippingZipField.getText().trim());
                target.setShippingCity(sCity);
                target.setShippingState(sameLocation ? billingState : findState(sCity, sState, sCounty, sCountry));
            }

            if (isNew) {
                // createWithStates receives the client with possibly unsaved locations and returns
                // the stored client, which replaces the null field.
                client = Client.createWithStates(Common.connection.getConnection(), target);
            } else {
                // A location with an id of 0 or below has not been stored yet; it is created first
                // and the returned entity replaces it, so the update writes a client whose
                // locations exist.
                if (target.getBillingState().getId() <= 0) {
                    target.setBillingState(State.create(Common.connection.getConnection(), target.getBillingState()));
                }
                if (target.getShippingState().getId() <= 0) {
                    target.setShippingState(State.create(Common.connection.getConnection(), target.getShippingState()));
                }
                target.update();
            }
        } catch (Exception ex) {
            // On any failure the message is shown and the dialog stays open with saved still
            // false, so the user can correct the input and press Save again.
            ex.printStackTrace();
            Messages.showError(this, ex.getMessage(), "Error");
            return;
        }
        // Reached only after the client has been written.
        saved = true;
        dispose();
    }

    // Variables declaration - do not modify
    private JButton cancelButton;
    private JButton saveButton;
    private JCheckBox sameAsBillingCheckBox;
    private JLabel billingLabel;
    private JPanel buttonPanel;
    private JPanel fieldsPanel;
    private JScrollPane detailsScroll;
    private JScrollPane publicDetailsScroll;
    private JTextArea detailsArea;
    private JTextArea publicDetailsArea;
    private JTextField billingAddressField;
    private JTextField billingCountyField;
    private JTextField billingStateField;
    private JTextField billingZipField;
    private JTextField contactField;
    private JTextField emailField;
    private JTextField nameField;
    private JTextField phoneField;
    private JTextField shippingAddressField;
    private JTextField shippingCountyField;
    private JTextField shippingStateField;
    private JTextField shippingZipField;
    /**
     * City and country inputs are suggestion panels; their text is read through getText and their
     * chosen suggestion through getSbTextField.
     */
    private SBACPanelTextField billingCityField;
    private SBACPanelTextField billingCountryField;
    private SBACPanelTextField shippingCityField;
    private SBACPanelTextField shippingCountryField;
    // End of variables declaration

}
