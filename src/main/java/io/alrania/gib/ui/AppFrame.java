/*
 * Swing window that gathers the taxpayer number, card PIN, period offset, service choice and an
 * input file. The Controller receives this frame and reads the values back through its getters.
 * Choosing a file hands it to the Controller, and the send button checks that a file is set before
 * calling Controller.sign with the PIN. The alert methods show message dialogs over the window,
 * and main builds it on the event thread.
 */
package io.alrania.gib.ui;

import io.alrania.gib.controllers.Controller;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The main window: taxpayer, PIN, period and service, the input file, and the send button.
 */
public class AppFrame extends JFrame {

    private final JTextField vkn = new JTextField(10);
    private final JPasswordField pin = new JPasswordField(10);
    /**
     * Starts at 1 and ranges from 1 to 120 in steps of 1, so getMonthsBefore never returns 0. This
     * matches getPreviousMonthDates, where 1 means last month.
     */
    private final JSpinner monthsBefore = new JSpinner(new SpinnerNumberModel(1, 1, 120, 1));
    private final JCheckBox prodService = new JCheckBox("Canlı (üretim) servisi");
    private final JLabel fileLabel = new JLabel("Dosya seçilmedi");
    /**
     * Created during field initialisation with this frame, after the fields above but before the
     * constructor body builds the panel.
     */
    private final Controller controller = new Controller(this);

    public AppFrame() {
        super("e-Arşiv ESÜ Raporu Gönderimi");
        JButton chooseFile = new JButton("Dosya Seç (TSV, XLSX, XLS)");
        chooseFile.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new FileNameExtensionFilter("TSV, XLSX, XLS", "tsv", "xlsx", "xls"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // The Controller keeps the File; the label shows only its name.
                controller.setFile(chooser.getSelectedFile());
                fileLabel.setText(chooser.getSelectedFile().getName());
            }
        });
        JButton send = new JButton("İmzala ve Gönder");
        send.addActionListener(e -> {
            // Stops here with a dialog so that sign is never called without a file.
            if (controller.isFileNull()) {
                alert("Lütfen önce bir dosya seçin.");
                return;
            }
            try {
                // Runs on the event thread inside the listener, so the window does not respond
                // until sign returns.
                controller.sign(new String(pin.getPassword()));
            } catch (IllegalArgumentException ex) {
                // Controller has already shown it to the user.
            }
        });
        // Zero rows and two columns give label/field pairs. The empty JLabel added below keeps the
        // send button in the right-hand column.
        JPanel panel = new JPanel(new GridLayout(0, 2, 8, 8));
        panel.setBorder(new EmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel("VKN:"));
        panel.add(vkn);
        panel.add(new JLabel("Kart PIN:"));
        panel.add(pin);
        panel.add(new JLabel("Dönem (kaç ay önce):"));
        panel.add(monthsBefore);
        panel.add(new JLabel("Servis:"));
        panel.add(prodService);
        panel.add(chooseFile);
        panel.add(fileLabel);
        panel.add(new JLabel());
        panel.add(send);
        setContentPane(panel);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    public String getVKN() {
        return vkn.getText().trim();
    }

    public int getMonthsBefore() {
        // A SpinnerNumberModel built from int values holds Integer objects, so the cast holds.
        return (Integer) monthsBefore.getValue();
    }

    public boolean isProdService() {
        return prodService.isSelected();
    }

    public void alert(String message) {
        alert(message, "Hata", JOptionPane.ERROR_MESSAGE);
    }

    public void alert(String message, String title, int messageType) {
        JOptionPane.showMessageDialog(this, message, title, messageType);
    }

    public static void main(String[] args) {
        // Builds and shows the window on the Swing event thread.
        SwingUtilities.invokeLater(() -> new AppFrame().setVisible(true));
    }
}
