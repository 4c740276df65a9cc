package norvalin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helpers: the JavaFX thread, the settings file, the program joined as NorvaLin joins it.
 * Each test class runs in its own JVM from target/test-run.
 */
class FxTestSupport {

    static final Path BASEDIR = Paths.get(System.getProperty("basedir", "../..")).toAbsolutePath();
    static final Path TEST_MODELS = BASEDIR.resolve("src/test/resources/models");

    /**
     * The program's parts and the documents handed to the desktop viewer.
     */
    static class Program {
        ModelEQ modelEQ;
        ViewEQ viewEQ;
        ControllerEQ controllerEQ;
        final List<String> documents = new ArrayList<>();
    }

    static void startFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test of this class
        }
        Platform.setImplicitExit(false);
    }

    static <T> T fx(Callable<T> callable) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable ex) {
                future.completeExceptionally(ex);
            }
        });
        return future.get(60, TimeUnit.SECONDS);
    }

    static void run(Runnable runnable) throws Exception {
        fx(() -> {
            runnable.run();
            return null;
        });
        // handlers that defer work with runLater have run after a second round
        fx(() -> null);
    }

    /**
     * Writes jqsarinschem.cfg (sample data of the repository, licence agreed, then the given
     * key=value lines) and loads it.
     */
    static void configure(String... lines) throws IOException {
        List<String> all = new ArrayList<>(List.of(
                "models_dir=" + BASEDIR.resolve("models"), "help_dir=" + BASEDIR.resolve("help"),
                "padel_dir=" + BASEDIR.resolve("PaDEL"), "padel_set_dir=" + BASEDIR.resolve("pad-set"),
                "is_licence_agreeded=true"));
        all.addAll(List.of(lines));
        Files.write(Paths.get("jqsarinschem.cfg"), all.stream().map(line -> line.replace("\\", "/")).toList());
        Configuration.loadConfiguration();
    }

    /**
     * Model, view and controller joined as NorvaLin joins them, shown in a window.
     */
    static Program createProgram() throws Exception {
        return fx(() -> {
            Program program = new Program();
            Stage stage = new Stage();
            program.modelEQ = new ModelEQ();
            program.viewEQ = new ViewEQ(stage);
            program.modelEQ.setViewEQReference(program.viewEQ);
            program.modelEQ.prepareDatasetComboBoxItems(program.viewEQ.getComboBoxQSARModel());
            program.controllerEQ = new ControllerEQ(program.modelEQ, program.viewEQ, program.documents::add);
            Scene scene = new Scene(program.viewEQ.getTabModelEquation(), 1100, 700);
            scene.getStylesheets().add(NorvaLin.class.getResource("norvalin.css").toExternalForm());
            stage.setScene(scene);
            stage.show();
            return program;
        });
    }

    static void selectModel(Program program, String name) throws Exception {
        run(() -> program.viewEQ.getComboBoxQSARModel().getSelectionModel().select(name));
    }

    static MenuItem menuItem(ContextMenu contextMenu, Global.MenuItemName name) {
        return contextMenu.getItems().stream().filter(item -> name.getString().equals(item.getText())).findFirst().get();
    }

    static Object cell(TableView<ObservableList<Tool.StyledValue>> table, int row, int column) {
        return table.getItems().get(row).get(column).value;
    }

    /**
     * Waits for a shown dialog whose header holds the text.
     */
    static DialogPane waitForDialog(String header) throws Exception {
        for (int i = 0; i < 100; i++) {
            DialogPane pane = fx(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
                        DialogPane dialogPane = (DialogPane) window.getScene().getRoot();
                        if (dialogPane.getHeaderText() != null && dialogPane.getHeaderText().contains(header))
                            return dialogPane;
                    }
                }
                return null;
            });
            if (pane != null)
                return pane;
            Thread.sleep(100);
        }
        throw new AssertionError("No dialog: " + header);
    }

    static String readLog() throws IOException {
        Path log = Paths.get(Configuration.getLogFileName());
        return Files.exists(log) ? Files.readString(log) : "";
    }
}
