/*
 * Serves every file under stubs/card from the test's HTTP server at its path on the card, then
 * starts the album page and prints what it lists, one line per day.
 */
package com.jieli.stream.dv.camaster;

import com.jieli.stream.dv.camaster.bean.FileInfo;
import com.jieli.stream.dv.camaster.bean.ItemBean;
import com.jieli.stream.dv.camaster.util.AppUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;

/**
 * The start (not a test): plays the camera with the sample card in stubs/card, launches the album
 * and prints each row that the page shows. Run it with the README's start command.
 */
public class AlbumStart extends AlbumTestBase {

    @Test
    public void start() throws IOException {
        Path card = Paths.get("stubs/card");
        List<Path> cardFiles;
        // Files.walk holds directory handles open, so the stream is closed before serving starts.
        try (Stream<Path> paths = Files.walk(card)) {
            cardFiles = paths.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : cardFiles) {
            // Paths are made relative to stubs/card with forward slashes, so
            // stubs/card/storage/sd1/C/DCIM/lock/vf_list.txt is served at
            // /storage/sd1/C/DCIM/lock/vf_list.txt, on Windows too.
            files.put("/" + card.relativize(file).toString().replace('\\', '/'),
                    new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file))));
        }
        // Every file is registered before launch, because the page asks for its lists as soon as
        // it starts.
        launch();
        System.out.println(activity.getTitle() + ": " + adapter().getCount() + " days of locked videos");
        for (int i = 0; i < adapter().getCount(); i++) {
            ItemBean day = adapter().getItem(i);
            // Each row shows the day, followed by the download name of each file from that day.
            StringBuilder row = new StringBuilder(day.getDate());
            for (FileInfo file : day.getFiles()) {
                row.append("  ").append(AppUtils.getDownloadFilename(file));
            }
            System.out.println(row);
        }
    }
}
