package norvalin;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helpers: the JavaFX thread, the working directory, the program started as its users start
 * it. Each test class runs in its own JVM from target/test-run.
 */
class FxTestSupport {

    static final Path BASEDIR = Paths.get(System.getProperty("basedir", "../..")).toAbsolutePath();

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
     * The working directory as the default settings expect it: the repository's models, help
     * documents and descriptor sets, its PaDEL stand-in; no settings file and no log.
     */
    static void prepareWorkingDirectory() throws IOException {
        for (String folder : List.of("models", "help", "pad-set")) {
            deleteFolder(Paths.get(folder));
            Files.createDirectories(Paths.get(folder));
            try (DirectoryStream<Path> files = Files.newDirectoryStream(BASEDIR.resolve(folder))) {
                for (Path file : files)
                    Files.copy(file, Paths.get(folder).resolve(file.getFileName()));
            }
        }
        Files.deleteIfExists(Paths.get("PaDEL"));
        Files.createSymbolicLink(Paths.get("PaDEL"), BASEDIR.resolve("PaDEL"));
        Files.deleteIfExists(settingsFile());
        Files.deleteIfExists(Paths.get("norvalin.log"));
    }

    static void deleteFolder(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> paths = Files.walk(folder)) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList())
                    Files.delete(path);
            }
        }
    }

    // the settings file, named in Configuration: the working directory's *.cfg
    static Path settingsFile() throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("."), "*.cfg")) {
            for (Path file : files)
                return file;
        }
        return Paths.get("none.cfg");
    }

    /**
     * Starts the program as its users do, through NorvaLin.start with no agreement stored, and
     * presses "I agree".
     * @return the started program, its window showing
     */
    static NorvaLin startProgram() throws Exception {
        startFx();
        NorvaLin norvaLin = new NorvaLin();
        Stage stage = fx(Stage::new);
        Platform.runLater(() -> {
            try {
                norvaLin.start(stage);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        press(waitForDialog("Licence agreement"), ButtonBar.ButtonData.OK_DONE);
        for (int i = 0; i < 100 && !fx(stage::isShowing); i++)
            Thread.sleep(100);
        return norvaLin;
    }

    // presses the dialog button of that kind
    static void press(DialogPane pane, ButtonBar.ButtonData data) throws Exception {
        fx(() -> {
            for (ButtonType type : pane.getButtonTypes()) {
                if (type.getButtonData() == data)
                    ((Button) pane.lookupButton(type)).fire();
            }
            return null;
        });
    }

    static void selectModel(NorvaLin program, String name) throws Exception {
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
        return waitForDialog(pane -> pane.getHeaderText() != null && pane.getHeaderText().contains(header));
    }

    static DialogPane waitForDialog(Predicate<DialogPane> predicate) throws Exception {
        for (int i = 0; i < 100; i++) {
            DialogPane pane = fx(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane
                            && predicate.test((DialogPane) window.getScene().getRoot()))
                        return (DialogPane) window.getScene().getRoot();
                }
                return null;
            });
            if (pane != null)
                return pane;
            Thread.sleep(100);
        }
        throw new AssertionError("No dialog");
    }

    /**
     * @return the text of the model page, once loaded
     */
    static String pageText(NorvaLin program) throws Exception {
        WebEngine engine = program.viewEQ.getWebViewQSARModel().getEngine();
        for (int i = 0; i < 100 && fx(() -> engine.getLoadWorker().getState()) != Worker.State.SUCCEEDED; i++)
            Thread.sleep(100);
        return fx(() -> (String) engine.executeScript("document.body.innerText"));
    }

    static String readLog() throws IOException {
        Path log = Paths.get(Configuration.getLogFileName());
        return Files.exists(log) ? Files.readString(log) : "";
    }
}
