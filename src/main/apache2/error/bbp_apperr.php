<html>
<head>
<title>Application stopped</title>
<link rel="stylesheet" type="text/css" href="/bbp_apperr_style.css">
</head>
<body>
<img src="/bbpLoginPageSwoosh.jpg" alt="">
<p>The application at <?php echo htmlspecialchars($_SERVER['REQUEST_URI']); ?> is stopped. Ask your administrator to start it.</p>
</body>
</html>
