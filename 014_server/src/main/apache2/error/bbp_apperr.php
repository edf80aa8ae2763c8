<?php echo "This application is stopped."; ?>
