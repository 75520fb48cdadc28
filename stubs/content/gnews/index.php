<html><body>
<h3>News</h3>
<p><a href="app:com.example.paintbook">Try our paint book</a></p>
<p><a href="/news/3">New lessons: the dog</a></p>
</body></html>
