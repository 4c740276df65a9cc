package norvalin;

import java.io.IOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;

/**
 * The program's start: the licence agreement, then the model equation window.
 */
public class NorvaLin extends Application {

    // the program's parts once started, as the tests reach them
    ModelEQ modelEQ;
    ViewEQ viewEQ;
    ControllerEQ controllerEQ;

    /**
     * Shows the licence dialog until it is agreed (decline ends the program), then joins model,
     * view and handlers and shows the window.
     * @param stage primary stage
     * @throws IOException when the view cannot be built
     */
    @Override
    public void start(Stage stage) throws IOException {
        Configuration.loadConfiguration();
        while (!Configuration.isLicenceAgreeded()) {
            if (!showLicenceDialog()) {
                Platform.exit();
                return;
            }
            Configuration.agreeLicence();
            Configuration.saveConfiguration();
        }
        modelEQ = new ModelEQ();
        viewEQ = new ViewEQ(stage);
        modelEQ.setViewEQReference(viewEQ);
        modelEQ.prepareDatasetComboBoxItems(viewEQ.getComboBoxQSARModel());
        controllerEQ = new ControllerEQ(modelEQ, viewEQ, getHostServices()::showDocument);

        Scene scene = new Scene(viewEQ.getTabModelEquation(), 1150, 760);
        scene.getStylesheets().add(NorvaLin.class.getResource("norvalin.css").toExternalForm());
        stage.setTitle("NorvaLin");
        stage.setScene(scene);
        stage.show();
    }

    // true when the user agrees
    private static boolean showLicenceDialog() {
        ButtonType agree = new ButtonType("I agree", ButtonBar.ButtonData.OK_DONE);
        ButtonType decline = new ButtonType("I decline", ButtonBar.ButtonData.CANCEL_CLOSE);
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle("NorvaLin");
        dialog.setHeaderText("Licence agreement");
        dialog.getDialogPane().setContent(Info.getLicenceScrollText(640.0, 5.0));
        dialog.getDialogPane().getButtonTypes().addAll(agree, decline);
        return dialog.showAndWait().orElse(decline) == agree;
    }

    public static void main(String[] args) {
        launch(args);
    }
}
