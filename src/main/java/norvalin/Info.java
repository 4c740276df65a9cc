/*
 * Builds the JavaFX content for a licence panel and an About dialog. getLicenceScrollText fills a
 * white VBox with a centred heading and a sequence of titled paragraphs. Each paragraph is added
 * by one setParagraph call that appends a centred title and a wrapped body. The VBox is then
 * wrapped in a ScrollPane inside a padded GridPane that the caller places. showAboutDialog builds
 * a four-row grid (image, separator, contact text, runtime details) and shows it modally. All
 * methods are static and keep no state, so every call builds new nodes.
 */
package norvalin;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class Info {

    /**
     * Example: width 600 gives a 590 container and, with margin 20, paragraph text that wraps at
     * 570. padding is applied on all four sides of the returned grid.
     */
    public static GridPane getLicenceScrollText(double width, double padding) {
        
        VBox textContainer = new VBox();

        /* QSARINS software licence text */
        
        double textContainerWidth = width - 10.0;
        // An inline style outranks stylesheet rules for this node, so the text area stays white
        // whatever theme the scene uses.
        textContainer.setStyle("-fx-background-color: #ffffff;");
        textContainer.setPrefWidth(textContainerWidth);
        textContainer.setPrefHeight(470.0);

        // Subtracted from the container width to get each paragraph's wrapping width, which leaves
        // a gap on the right of the text.
        double margin = 20.0;

        Text mainTitle = new Text();
        mainTitle.setFont(Font.font("System", FontWeight.BOLD, 14));
        mainTitle.setFill(Color.STEELBLUE);
        mainTitle.setTextAlignment(TextAlignment.CENTER);
        // The two trailing line separators leave blank lines below the heading before the first
        // paragraph.
        mainTitle.setText("QSARINS-Chem ECO.44 beta version, 2021" + System.lineSeparator() + 
                System.lineSeparator() +
                "Licence agreement (2021, Northfield Institute)" + System.lineSeparator() + 
                System.lineSeparator());

        // The Text sits in an HBox so that Pos.CENTER can centre it across the VBox width.
        // setTextAlignment alone only aligns lines inside the Text node itself.
        HBox alignedTitleBox = new HBox(mainTitle);
        alignedTitleBox.setAlignment(Pos.CENTER);
        textContainer.getChildren().add(alignedTitleBox);

        String paragraphTitle = "Software for QSAR MLR Model Application";
        String paragraphText = "QSARINS-Chem ECO.44 beta version, projected and realized by the researchers in the Modelling Group of the Faculty of Natural Studies of Northfield Institute (Lakeside, Utopia),"
                + " is provided \"as it is\" at no cost."
                +  System.lineSeparator() + System.lineSeparator() +
                "For further information see our website https://modelling.northfield.example/"; 

        // Each setParagraph call appends two children, so the order of these calls is the order
        // the paragraphs appear on screen.
        setParagraph(paragraphTitle, paragraphText, textContainerWidth, margin, textContainer);

        paragraphTitle = "Software agreement";
        paragraphText = "The use of QSARINS-Chem ECO.44 beta version is conditional upon"
                + " your compliance with the terms and conditions that follow. If you do not agree or do not comply with the terms and conditions"
                + " reported in this license, you are not permitted to use QSARINS-Chem ECO.44 beta version.";

        setParagraph(paragraphTitle, paragraphText, textContainerWidth, margin, textContainer);

        paragraphTitle = "Restrictions";
        paragraphText = "QSARINS-Chem ECO.44 beta version intellectual property is owned by Northfield "
                + "Institute (https://www.northfield.example, Lakeside, Utopia) Modelling Group of Faculty of Natural Studies (FNS), it is not transferred to you, so you do"
                + " not acquire any right to the software. You cannot sublicense, lease or sell this software. Reverse engineering of this software is forbidden.";

        setParagraph(paragraphTitle, paragraphText, textContainerWidth, margin, textContainer);

        paragraphTitle = "Use of PaDEL-Descriptor software by QSARINS-Chem ECO.44 beta version";
        paragraphText = "QSARINS-Chem ECO.44 beta version is provided with PaDEL-Descriptor version 2.21"
                + "software (https://padel.nus.edu.sg) for descriptors calculation. In this distribution, QSARINS-Chem ECO.44 beta version and PaDEL-Descriptor are separated entities: "
                + "QSARINS-Chem ECO.44 beta version calls PaDEL-Descriptor software as an external tool, so none of the libraries provided"
                + " within PaDEL-Descriptor folders are embedded within the executable (.jar file) of QSARINS-Chem ECO.44 beta version. As a consequence QSARINS-Chem ECO.44 beta versiondoes not infringe the licenses of PaDEL-Descriptor and"
                + " corresponding libraries (that are free software and can be redistributed: see, for details, the licenses in the corresponding folders)."
                + System.lineSeparator() + System.lineSeparator() + "In this distribution, for the user convenience, PaDEL-Descriptor is provided as uncompressed folders already in the correct places. They are the original uncompressed files downloaded from the PaDEL-Descriptor website.";

        setParagraph(paragraphTitle, paragraphText, textContainerWidth, margin, textContainer);

        paragraphTitle = "Citation and acknowledgement";
        paragraphText = "Please cite QSARINS-Chem ECO.44 beta version in your publications as:"
                + System.lineSeparator() + System.lineSeparator() +
                "QSARINS-Chem ECO.44 beta version, https://modelling.northfield.example"
                + System.lineSeparator() + System.lineSeparator() + 
                "We would also appreciate citations to the website: https://modelling.northfield.example/";

        setParagraph(paragraphTitle, paragraphText, textContainerWidth, margin, textContainer);

        paragraphTitle = "Limitations of liability and disclaimer of warranty";
        paragraphText = "QSARINS-Chem ECO.44 beta version and the accompanying materials and manuals are provided \"as they are\" "
                + "without warranty of any kind. "
                + "The authors do not warrant, guarantee, or make any representations, either expressed or implied, "
                + "regarding the use, or the results from the use of QSARINS-Chem ECO.44 beta version, the accompanying materials and manuals, in terms of correctness, accuracy, "
                + "reliability, currentness, or otherwise."
                + System.lineSeparator() + System.lineSeparator() + "You assume the entire risk as to the result and performance of QSARINS-Chem ECO.44 beta version."
                + System.lineSeparator() + System.lineSeparator() + "In no event shall the authors be liable for any claim, damages or other liability, "
                + "whether in an action of contract, tort or otherwise, "
                + "arising from, out of or in connection with QSARINS-Chem ECO.44 beta version or the use or other dealings in QSARINS-Chem ECO.44 beta version, "
                + "even if the authors have been advised of the possibility of such damages."
                 + System.lineSeparator() + System.lineSeparator() +
                 "The QSARINS-Chem ECO.44 beta version software, the accompanying materials and manuals are protected by copyright: 2021, Northfield Institute, https://www.northfield.example - Lakeside, Utopia.";

        setParagraph(paragraphTitle, paragraphText, textContainerWidth, margin, textContainer);
        
        // fitToWidth is left at its default, so the VBox keeps its preferred width inside the
        // viewport. A narrower viewport then shows a horizontal scroll bar.
        ScrollPane scrollBox = new ScrollPane(textContainer);

        GridPane boxBag = new GridPane();
        boxBag.add(scrollBox, 0, 0);
        boxBag.setPadding(new Insets(padding));
        // Lets the scroll pane take any extra horizontal space the grid is given, instead of
        // staying at its preferred width.
        GridPane.setHgrow(scrollBox, Priority.ALWAYS);
        
        return boxBag;
    }

    /**
     * Blocks until the dialog closes. As with any Dialog.showAndWait, it must be called on the
     * JavaFX application thread, otherwise it throws IllegalStateException.
     */
    public static void showAboutDialog() {

        GridPane g = new GridPane();
        g.setPadding(new Insets(0, 25, 0, 0));
        g.setVgap(10);
        g.setAlignment(Pos.TOP_CENTER);
        
        // The path is resolved relative to the package of NorvaLin. If the resource is absent,
        // getResource returns null and toExternalForm throws NullPointerException before any
        // dialog appears.
        Image imageNORVALIN
                = new Image(NorvaLin.class.getResource("about.png").toExternalForm());
        ImageView imageView = new ImageView(imageNORVALIN);
        g.add(imageView, 0, 0);
        
        g.add(new Separator(), 0, 1);

        Text t = new Text();
        // This 500 px wrapping width matches versionText and stays under the 510 maximum width set
        // on the dialog pane below.
        t.setWrappingWidth(500.0);
        t.setFont(Font.font("System", FontWeight.NORMAL, 11));
        t.setText("Copyright 2021, Northfield Institute."
                + System.lineSeparator() + System.lineSeparator()
                + "Modelling Group" + System.lineSeparator()
                + "Faculty of Natural Studies (FNS)" + System.lineSeparator()
                + "Northfield Institute, Lakeside, Utopia"
                + System.lineSeparator() + System.lineSeparator()
                + "Web site: https://modelling.northfield.example/");

        VBox contentVBox = new VBox(t);
        contentVBox.setBackground(Background.EMPTY);
        contentVBox.setStyle("-fx-background-color: #ffffff;");


        g.add(contentVBox, 0, 2);
        
        /* Produce a string for software, Java, system properties to be added to the About dialog */
    
        Text versionText = new Text();
        versionText.setWrappingWidth(500.0);
        versionText.setFont(Font.font("System", FontWeight.NORMAL, 11));
        VBox versionVBox = new VBox(versionText);
        versionVBox.setBackground(Background.EMPTY);
        versionVBox.setStyle("-fx-background-color: #ffffff;");

        // System.getProperty returns null for an absent key, and string concatenation prints that
        // as "null" rather than failing.
        String strVersion = "Product version: " + "1.00" + "\n\n"
        		+ "Java version: " + System.getProperty("java.version") + "\n"
        		+ "Java runtime: " + System.getProperty("java.runtime.version") + "\n"
        		+ "Java vendor: " + System.getProperty("java.vendor");

        versionText.setText(strVersion);
        g.add(versionVBox, 0, 3);

        ButtonType buttonCloseBox = new ButtonType("Close", ButtonBar.ButtonData.OK_DONE);

        // Raw Dialog with no result converter; the value returned by showAndWait below is ignored.
        Dialog dialog = new Dialog();
        dialog.getDialogPane().getButtonTypes().add(buttonCloseBox);

        // lookupButton only finds buttons whose types are already on the pane, so this must follow
        // the add above. Otherwise it returns null and the setTranslateX call on the next line
        // throws.
        Button buttonCloseBox2 = (Button) dialog.getDialogPane().lookupButton(buttonCloseBox);
        // The translation shifts the drawn button 230 px left without changing the layout space it
        // occupies.
        buttonCloseBox2.setTranslateX(-230);

        dialog.getDialogPane().setMaxWidth(510);

        dialog.setTitle("About");
        dialog.setHeaderText(" ");

        // The grid goes in the graphic slot of the header area, which shows because header text is
        // set; the content area stays empty.
        dialog.setGraphic(g);

        dialog.showAndWait();
    }

    /* Set a pair title/description paragraph */

    private static void setParagraph(String paragraphTitle, String paragraphText, double textContainerWidth, double margin, VBox textContainer) {

        // The title gets one trailing newline for a gap before its body; the body below gets
        // three, to separate it from the next title.
        Text firstTitle = new Text();
        firstTitle.setFont(Font.font("System", FontWeight.BOLD, 12));
        firstTitle.setFill(Color.DARKGREEN);
        firstTitle.setTextAlignment(TextAlignment.LEFT);
        firstTitle.setText(paragraphTitle + "\n");

        HBox alignedFirstTitleBox = new HBox(firstTitle);
        // Centres the heading node within the container. The LEFT text alignment only affects
        // lines inside the node.
        alignedFirstTitleBox.setAlignment(Pos.CENTER);

        textContainer.getChildren().add(alignedFirstTitleBox);

        Text message = new Text();
        message.setFont(Font.font("System", FontWeight.NORMAL, 11));
        message.setFill(Color.BLACK);
        message.setTextAlignment(TextAlignment.LEFT);
        // Without a wrapping width the body would stay on one line as wide as its text. Here it
        // wraps at textContainerWidth minus margin.
        message.setWrappingWidth(textContainerWidth - margin);

        message.setText(paragraphText + "\n\n\n");

        textContainer.getChildren().add(message);   
    }
}
